/*
 * Binds event names to handlers that update a UiStateMenu model: layer selection and source info
 * each have a main-thread handler, and the init call replays both for events the dispatcher
 * already holds. The handler maps and init call are static, so every instance returns the same
 * mutable HashMaps, and the synchrony and worker-thread maps stay empty unless callers fill them.
 */
package app.state;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class MenuStateBinding implements ActionRegistry {
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();
    /**
     * Unlike the mapped handlers, it ignores the cancel flag.
     */
    private static EventHandler initCall = (dispatcher, model, canceled) -> applyInitState(dispatcher, model, canceled);

    static {
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (event, model, taskCancelled) -> applySelectedLayer(event, model, taskCancelled));
        mainThreadCalls.put("LoadState.SOURCE_INFO", (event, model, taskCancelled) -> applySourceInfo(event, model, taskCancelled));
    }

    private static void applySelectedLayer(ActionDispatcher event, Object model, boolean taskCancelled) {
        // The cast throws ClassCastException if the registry is bound to anything other than a
        // UiStateMenu.
        UiStateMenu menu = (UiStateMenu) model;
        if (!taskCancelled) {
            // Skipped when the task is cancelled, so a cancelled update leaves the menu unchanged.
            menu.U(event.getModel(LayerListSettings.class));
        }
    }

    private static void applySourceInfo(ActionDispatcher dispatcher, Object model, boolean taskCancelled) {
        UiStateMenu menu = (UiStateMenu) model;
        if (!taskCancelled) {
            menu.V();
        }
    }

    private static void applyInitState(ActionDispatcher dispatcher, Object model, boolean canceled) {
        final UiStateMenu menu = (UiStateMenu) model;
        // Each check posts its own runnable, and the source-info one is posted first.
        if (dispatcher.hasEvent("LoadState.SOURCE_INFO")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    menu.V();
                }
            });
        }
        if (dispatcher.hasEvent("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // The model is fetched when the runnable runs on the main thread, not when the
                    // init call is made.
                    menu.U(dispatcher.getModel(LayerListSettings.class));
                }
            });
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
