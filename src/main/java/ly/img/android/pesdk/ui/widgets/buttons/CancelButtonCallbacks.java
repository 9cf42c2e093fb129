/*
 * Connects CancelButton to the three UiStateMenu tool events. Entering a tool, leaving it, and
 * leaving with revert each schedule cancelButtonUpdateCall, which reruns updateVisibility. These
 * handlers live in the main-thread map, while the synchronous and worker-thread maps stay empty.
 * The init call schedules the same update once when any of those events is already present in the
 * dispatcher, so a newly registered button reflects the current tool. Handlers cast uIProvider to
 * CancelButton, so any other provider would throw ClassCastException.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import events.ActionRegistry;
import events.ActionDispatcher;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.ThreadUtils;

public class CancelButtonCallbacks implements ActionRegistry {

    /**
     * One static callback instance serves every schedule call; it only reads the button's menu
     * state through updateVisibility.
     */
    private static final ActionDispatcher.DispatchCallback cancelButtonUpdateCall = (actionDispatcher, uIProvider) -> updateCancelButton(actionDispatcher, uIProvider);

    private static void updateCancelButton(ActionDispatcher actionDispatcher, Object uIProvider) {
        ((CancelButton) uIProvider).updateVisibility();
    }

    private static final HashMap<String, ActionRegistry.EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, ActionRegistry.EventHandler> mainThreadCalls;
    private static final HashMap<String, ActionRegistry.EventHandler> workerThreadCalls;

    /**
     * The three handlers are identical and schedule with the argument 30 rather than updating at
     * once. Changing one alone would make the events behave differently.
     */
    private static void onEnterTool(ActionDispatcher actionDispatcher, Object uIProvider, boolean eventByMe) {
        actionDispatcher.schedule(30, (CancelButton) uIProvider, cancelButtonUpdateCall);
    }

    private static void onLeaveAndRevertTool(ActionDispatcher actionDispatcher, Object uIProvider, boolean eventByMe) {
        actionDispatcher.schedule(30, (CancelButton) uIProvider, cancelButtonUpdateCall);
    }

    private static void onLeaveTool(ActionDispatcher actionDispatcher, Object uIProvider, boolean eventByMe) {
        actionDispatcher.schedule(30, (CancelButton) uIProvider, cancelButtonUpdateCall);
    }

    static {
        mainThreadCalls = new HashMap<>();
        // Event names here must match the strings tested in onInit, so both paths react to the
        // same events.
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (actionDispatcher, uIProvider, eventByMe) -> onEnterTool(actionDispatcher, uIProvider, eventByMe));
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (actionDispatcher, uIProvider, eventByMe) -> onLeaveAndRevertTool(actionDispatcher, uIProvider, eventByMe));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (actionDispatcher, uIProvider, eventByMe) -> onLeaveTool(actionDispatcher, uIProvider, eventByMe));
    }

    private static ActionRegistry.EventHandler initCall;

    static {
        workerThreadCalls = new HashMap<>();
        // Assigned in this second static block; class initialisation finishes it before any getter
        // can return it.
        initCall = (actionDispatcher, uIProvider, eventByMe) -> onInit(actionDispatcher, uIProvider, eventByMe);
    }

    private static void onInit(ActionDispatcher actionDispatcher, Object uIProvider, boolean eventByMe) {

        final CancelButton button = (CancelButton) uIProvider;

        // A single schedule covers any mix of pending tool events. For example, ENTER_TOOL and
        // LEAVE_AND_REVERT_TOOL together still give one call.
        if (actionDispatcher.hasEvent("UiStateMenu.ENTER_TOOL") || actionDispatcher.hasEvent("UiStateMenu.LEAVE_TOOL") || actionDispatcher.hasEvent("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            // The schedule is issued from the main thread, matching where the mainThreadCalls
            // handlers run.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    actionDispatcher.schedule(30, button, cancelButtonUpdateCall);
                }
            });
        }
    }

    @Override
    public ActionRegistry.EventHandler getInitCall() {
        return initCall;
    }

    @Override
    public Map<String, ActionRegistry.EventHandler> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map<String, ActionRegistry.EventHandler> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map<String, ActionRegistry.EventHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
