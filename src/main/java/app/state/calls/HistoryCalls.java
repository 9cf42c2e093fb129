package app.state.calls;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Clears the history when a new source is loaded (not when an undo or redo restores it); there are no synchronous or worker-thread
 * handlers.
 */
public class HistoryCalls implements ActionRegistry {

    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();

    static {
        mainThreadCalls.put(
                "LoadSettings.SOURCE", HistoryCalls::resetHistory);
    }

    private static void resetHistory(ActionDispatcher dispatcher, Object state, boolean isRevert) {
        // An undo or redo restores the source with the other settings: that is no new source.
        if (!isRevert) {
            ((HistoryState) state).clearHistory();
        }
    }

    private static EventHandler initCall = HistoryCalls::applyHistoryReset;

    /**
     * Replays a pending LoadSettings.SOURCE event by clearing the history on the main thread, as
     * the registered handler does.
     */
    private static void applyHistoryReset(final ActionDispatcher dispatcher, final Object stateObject, final boolean modifyState) {
        final HistoryState history = (HistoryState) stateObject;
        if (dispatcher.hasEvent("LoadSettings.SOURCE")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
                @Override
                public void run() {
                    history.clearHistory();
                }
            });
        }
    }

    /**
     * Left empty so the getters return empty maps rather than null.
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
