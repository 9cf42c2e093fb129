/*
 * Binds the tool-stack event to a handler that refreshes a UiState's title from the dispatcher's
 * UiStateMenu. The handler sits in the synchrony map, and the init call repeats the update if the
 * dispatcher already holds that event; the maps are static and shared across instances.
 */
package app.state;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public class UiStateBinding implements ActionRegistry {
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();
    private static EventHandler initCall = (event, model, taskCancelled) -> applyInitToolStack(event, model, taskCancelled);

    static {
        synchronyCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (event, model, taskCancelled) -> applyToolStack(event, model, taskCancelled));
    }

    private static void applyToolStack(ActionDispatcher event, Object model, boolean taskCancelled) {
        // Throws ClassCastException if the model is not a UiState.
        UiState state = (UiState) model;
        // Cancelled tasks leave the title unchanged.
        if (!taskCancelled) {
            state.updateTitle(event.getModel(UiStateMenu.class));
        }
    }

    private static void applyInitToolStack(ActionDispatcher event, Object model, boolean taskCancelled) {
        UiState state = (UiState) model;
        // Runs on the calling thread and ignores the cancel flag, unlike the main-thread posting
        // in MenuStateBinding.
        if (event.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
            state.updateTitle(event.getModel(UiStateMenu.class));
        }
    }

    @Override
    public EventHandler getInitCall() {
        return initCall;
    }

    @Override
    public Map<String, EventHandler> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map<String, EventHandler> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map<String, EventHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
