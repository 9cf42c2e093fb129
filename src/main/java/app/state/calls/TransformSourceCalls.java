/*
 * Keeps a TransformSettings in step with the source info of the LoadState. When a
 * LoadState.SOURCE_INFO event arrives, the main-thread handler fetches the LoadState from the
 * dispatcher and passes it to updateFromLoadState. The init call does the same if that event is
 * pending, posting the update to the main thread through ThreadUtils, so both paths change the
 * settings on that thread. The synchronous and worker-thread tables stay empty.
 */
package app.state.calls;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * This class holds the calls that update a TransformSettings object
 * when the source info of the load state changes.
 */
public class TransformSourceCalls implements ActionRegistry {

    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();

    static {
        mainThreadCalls.put(
                "LoadState.SOURCE_INFO", TransformSourceCalls::updateSourceInfo);
    }


    private static void updateSourceInfo(ActionDispatcher dispatcher, Object state, boolean modifiedState) {
        TransformSettings settings = (TransformSettings) state;

        // modifiedState is not read, so every source-info event leads to the same update.
        settings.updateFromLoadState(dispatcher.getStateModel(LoadState.class));
    }

    private static EventHandler initCall = TransformSourceCalls::applySourceInfoUpdate;

    private static void applySourceInfoUpdate(final ActionDispatcher dispatcher, final Object stateObject, final boolean modifyState) {
        final TransformSettings settings = (TransformSettings) stateObject;
        if (dispatcher.hasEvent("LoadState.SOURCE_INFO")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
                @Override
                public void run() {
                    settings.updateFromLoadState(dispatcher.getStateModel(LoadState.class));
                }
            });
        }
    }

    /**
     * Never filled, yet never null, so the getters hand out empty maps rather than null.
     */
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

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
