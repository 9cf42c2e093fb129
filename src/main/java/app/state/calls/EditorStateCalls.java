/*
 * Connects an EditorShowState to dispatcher events through three event tables and an init call.
 * Each handler casts the passed state to EditorShowState and gives it a state model fetched from
 * the dispatcher: TransformSettings for flip and rotation, and LoadState for size and source-info
 * changes. A transform revert instead queues a delayed fitToSettings(false). The init call checks
 * the dispatcher for the same pending events and does the same work in one pass, posting the
 * transform step to the main thread itself.
 */
package app.state.calls;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class EditorStateCalls implements ActionRegistry {
    /**
     * Shared by the revert handler and the init call, so both paths queue the same refit; a state
     * that is not an EditorShowState fails with a ClassCastException when it runs.
     */
    private static final ActionDispatcher.DispatchCallback resetCall = EditorStateCalls::resetShowState;

    private static void resetShowState(ActionDispatcher actionDispatcher, Object state) {
        ((EditorShowState) state).fitToSettings(false);
    }

    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

    static {
        // A revert is answered synchronously, but only by queuing resetCall, so the refit runs
        // later through the dispatcher and not inside the revert event.
        synchronyCalls.put(
                "TransformSettings.STATE_REVERTED", EditorStateCalls::onStateReverted);
    }

    private static void onStateReverted(ActionDispatcher dispatcher, Object state, boolean modifyState) {
        // schedule the reset call with a delay
        dispatcher.callDelayed(30, (EditorShowState) state, resetCall);
    }


    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();

    static {
        // Flip and rotation both feed the current TransformSettings into applyTransformSettings, so either change is
        // handled the same way.
        mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", EditorStateCalls::applyHorizontalFlip);
        mainThreadCalls.put("TransformSettings.ROTATION", EditorStateCalls::applyRotation);
    }

    /**
     * The modifyState flag is not read here or in applyRotation, so both events always lead to the
     * same applyTransformSettings call.
     */
    private static void applyHorizontalFlip(ActionDispatcher dispatcher, Object state, boolean modifyState) {
        ((EditorShowState) state).applyTransformSettings(dispatcher.getStateModel(TransformSettings.class));
    }

    private static void applyRotation(ActionDispatcher dispatcher, Object state, boolean modifyState) {
        ((EditorShowState) state).applyTransformSettings(dispatcher.getStateModel(TransformSettings.class));
    }

    /**
     * These handlers run off the main thread, unlike the transform ones; the init call matches
     * this by calling onLoadStateChanged on its own thread.
     */
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

    static {
        // Size changes and new source info both feed the current LoadState into onLoadStateChanged.
        workerThreadCalls.put("EditorShowState.CHANGE_SIZE", EditorStateCalls::applyChangeSize);
        workerThreadCalls.put("LoadState.SOURCE_INFO", EditorStateCalls::applySourceInfo);
    }

    private static void applyChangeSize(ActionDispatcher dispatcher, Object state, boolean modifyState) {
        ((EditorShowState) state).onLoadStateChanged(dispatcher.getStateModel(LoadState.class));
    }

    private static void applySourceInfo(ActionDispatcher dispatcher, Object state, boolean modifyState) {
        ((EditorShowState) state).onLoadStateChanged(dispatcher.getStateModel(LoadState.class));
    }

    private static EventHandler initCall = EditorStateCalls::applyShowState;

    /**
     * The three checks are independent. With ROTATION and SOURCE_INFO both pending, the transform
     * step is posted to the main thread while onLoadStateChanged runs at once on the caller's
     * thread, so the order between them is not fixed.
     */
    private static void applyShowState(final ActionDispatcher dispatcher, final Object stateObject, final boolean modifyState) {
        final EditorShowState showState = (EditorShowState) stateObject;
        // A rotation and a flip pending together still give a single applyTransformSettings call, since both read the
        // same TransformSettings.
        if (dispatcher.hasEvent("TransformSettings.ROTATION")
                || dispatcher.hasEvent("TransformSettings.HORIZONTAL_FLIP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
                @Override
                public void run() {
                    showState.applyTransformSettings(
                            dispatcher.getStateModel(TransformSettings.class));
                }
            });
        }
        if (dispatcher.hasEvent("EditorShowState.CHANGE_SIZE")
                || dispatcher.hasEvent("LoadState.SOURCE_INFO")) {
            showState.onLoadStateChanged(dispatcher.getStateModel(LoadState.class));
        }
        // Uses the same 30 delay as onStateReverted; keep the two in step so init and live reverts
        // behave alike.
        if(dispatcher.hasEvent("TransformSettings.STATE_REVERTED")){
            dispatcher.callDelayed(30, showState, resetCall);
        }
    }


    /**
     * Each getter returns the static map itself, so all instances share one set of tables, and a
     * caller that changes a map changes it for every instance.
     */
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
