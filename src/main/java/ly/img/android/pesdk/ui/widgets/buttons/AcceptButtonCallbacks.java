/*
 * Wires AcceptButton to state events by name. LoadState.SOURCE_INFO updates the button's
 * visibility from the load state straight away, while the three UiStateMenu tool events each
 * schedule acceptButtonUpdateCall, which reruns updateFromMenuState. All four handlers sit in the
 * main-thread map, and the synchronous and worker-thread maps stay empty. The init call repeats
 * the same two updates for any of these events the dispatcher already holds, so a newly registered
 * button matches state it did not see arrive. Each handler casts uIProvider to AcceptButton, so
 * any other provider type would throw ClassCastException.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import events.ActionRegistry;
import events.ActionDispatcher;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AcceptButtonCallbacks implements ActionRegistry {

    /**
     * One static callback instance is passed to every schedule call for this button; it only
     * refreshes the icon and visibility through updateFromMenuState.
     */
    private static final ActionDispatcher.DispatchCallback acceptButtonUpdateCall = (actionDispatcher, uIProvider) ->
            updateAcceptButton(actionDispatcher, uIProvider);

    private static void updateAcceptButton(ActionDispatcher actionDispatcher, Object uIProvider) {
        ((AcceptButton) uIProvider).updateFromMenuState();
    }

    /**
     * Stays empty, like workerThreadCalls, so this button reacts only through the main-thread
     * handlers and the init call.
     */
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> mainThreadCalls;
    private static final HashMap<String, EventHandler> workerThreadCalls;

    /**
     * Applied immediately rather than scheduled: a broken source makes the button INVISIBLE, and
     * any other load state shows it.
     */
    private static void updateSourceInfo(ActionDispatcher actionDispatcher, Object uIProvider, boolean eventByMe) {
        ((AcceptButton) uIProvider).updateForLoadState(actionDispatcher.getStateModel(LoadState.class));
    }

    private static void onEnterTool(ActionDispatcher actionDispatcher, Object uIProvider, boolean eventByMe) {
        // Menu changes are not applied here but scheduled with the argument 30. The two leave
        // handlers do the same, so all three events reach updateFromMenuState the same way.
        actionDispatcher.schedule(30, (AcceptButton) uIProvider, acceptButtonUpdateCall);
    }

    private static void onLeaveAndRevertTool(ActionDispatcher actionDispatcher, Object uIProvider, boolean eventByMe) {
        actionDispatcher.schedule(30, (AcceptButton) uIProvider, acceptButtonUpdateCall);
    }

    private static void onLeaveTool(ActionDispatcher actionDispatcher, Object uIProvider, boolean eventByMe) {
        actionDispatcher.schedule(30, (AcceptButton) uIProvider, acceptButtonUpdateCall);
    }

    static {
        mainThreadCalls = new HashMap<>();
        // Keys are the event names that onInit also tests; keep both sets of strings in step, or
        // an event is handled on one path only.
        mainThreadCalls.put("LoadState.SOURCE_INFO", (actionDispatcher, uIProvider, eventByMe) ->
                updateSourceInfo(actionDispatcher, uIProvider, eventByMe));
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (actionDispatcher, uIProvider, eventByMe) ->
                onEnterTool(actionDispatcher, uIProvider, eventByMe));
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (actionDispatcher, uIProvider, eventByMe) ->
                onLeaveAndRevertTool(actionDispatcher, uIProvider, eventByMe));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (actionDispatcher, uIProvider, eventByMe) ->
                onLeaveTool(actionDispatcher, uIProvider, eventByMe));
    }

    private static EventHandler initCall;

    static {
        workerThreadCalls = new HashMap<>();
        // initCall is only assigned here, in the second static block, so class initialisation sets
        // it before getInitCall can return it.
        initCall = (actionDispatcher, uIProvider, eventByMe) ->
                onInit(actionDispatcher, uIProvider, eventByMe);
    }

    private static void onInit(ActionDispatcher actionDispatcher, Object uIProvider, boolean eventByMe) {
        final AcceptButton button = (AcceptButton) uIProvider;

        // Mirrors the main-thread map. The load-state update runs once if its event is pending,
        // and the menu update is scheduled once if any tool event is pending. For example,
        // ENTER_TOOL and LEAVE_TOOL both present still give a single schedule.
        if (actionDispatcher.hasEvent("LoadState.SOURCE_INFO")) {
            // View changes are posted to the main thread, where the mainThreadCalls handlers also
            // run.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    button.updateForLoadState(actionDispatcher.getStateModel(LoadState.class));
                }
            });
        }
        if (actionDispatcher.hasEvent("UiStateMenu.ENTER_TOOL") || actionDispatcher.hasEvent("UiStateMenu.LEAVE_TOOL") || actionDispatcher.hasEvent("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    actionDispatcher.schedule(30, button, acceptButtonUpdateCall);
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
