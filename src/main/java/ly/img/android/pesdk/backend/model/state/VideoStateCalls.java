/*
 * Routes load, trim and export events to VideoState. A new load source clears the video. A change
 * of source info, or of any of the four trim times (start, end, min, max), calls
 * updateRangeIfUnset, and an export start calls restart. Each event has its own synchronous
 * handler. initCall checks the dispatcher for all of them in one pass and applies the same steps
 * in a fixed order: clear, then range, then restart. No handler is registered for the main or
 * worker thread.
 */
package ly.img.android.pesdk.backend.model.state;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Event calls of {@link VideoState}.
 */
public class VideoStateCalls implements ActionRegistry {

    /**
     * Synchronous call hash map
     */
    private static final HashMap<String, ActionRegistry.EventHandler> syncCalls = new HashMap<>();

    /**
     * Main thread hash map
     */
    private static final HashMap<String, ActionRegistry.EventHandler> mainThreadCalls = new HashMap<>();

    /**
     * Worker thread hash map
     */
    private static final HashMap<String, ActionRegistry.EventHandler> workerThreadCalls = new HashMap<>();

    static {

        // All seven handlers are synchronous. The five that affect the range all make the same
        // single call. A new range-affecting event therefore needs an entry here and a matching
        // hasChanged term in applyVideoChanges to behave the same on both paths.
        syncCalls.put("EditorSaveState.EXPORT_START", (dispatcher, impl, _ignore) -> onExportStart(dispatcher, impl, _ignore));
        syncCalls.put("LoadSettings.SOURCE", (dispatcher, impl, _ignore) -> onSourceLoaded(dispatcher, impl, _ignore));
        syncCalls.put("LoadState.SOURCE_INFO", (dispatcher, impl, _ignore) -> onSourceInfoChanged(dispatcher, impl, _ignore));
        syncCalls.put("TrimSettings.END_TIME", (dispatcher, impl, _ignore) -> onEndTimeChanged(dispatcher, impl, _ignore));
        syncCalls.put("TrimSettings.MAX_TIME", (dispatcher, impl, _ignore) -> onMaxTimeChanged(dispatcher, impl, _ignore));
        syncCalls.put("TrimSettings.MIN_TIME", (dispatcher, impl, _ignore) -> onMinTimeChanged(dispatcher, impl, _ignore));
        syncCalls.put("TrimSettings.START_TIME", (dispatcher, impl, _ignore) -> onStartTimeChanged(dispatcher, impl, _ignore));
    }

    private static ActionRegistry.EventHandler initCall = (dispatcher, impl, _ignore) -> applyVideoChanges(dispatcher, impl, _ignore);

    /**
     * Called when the export starts
     */
    private static void onExportStart(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        // impl must be a VideoState, or this cast throws ClassCastException; the same holds for
        // each handler below.
        VideoState videoState = (VideoState) impl;

        videoState.restart();

    }

    /**
     * Called when the load source has changed
     */
    private static void onSourceLoaded(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        VideoState videoState = (VideoState) impl;

        videoState.clearVideo();

    }

    /**
     * Called when the source info has changed
     */
    private static void onSourceInfoChanged(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        VideoState videoState = (VideoState) impl;

        videoState.updateRangeIfUnset();

    }

    /**
     * Trim time changes need no logic of their own; like the source-info handler, each one
     * forwards to updateRangeIfUnset.
     */
    private static void onEndTimeChanged(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        VideoState videoState = (VideoState) impl;

        videoState.updateRangeIfUnset();

    }

    private static void onMaxTimeChanged(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        VideoState videoState = (VideoState) impl;

        videoState.updateRangeIfUnset();

    }

    private static void onMinTimeChanged(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        VideoState videoState = (VideoState) impl;

        videoState.updateRangeIfUnset();

    }

    private static void onStartTimeChanged(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        VideoState videoState = (VideoState) impl;

        videoState.updateRangeIfUnset();

    }

    /**
     * This automatically will apply all video data to the state (like clear and range update).
     */
    private static void applyVideoChanges(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        VideoState videoState = (VideoState) impl;

        // Clearing comes first, so when the source and a trim time change in the same dispatch,
        // the range is updated on the already cleared video state.
        if (dispatcher.hasChanged("LoadSettings.SOURCE")) {
            videoState.clearVideo();
        }
        // The five conditions short-circuit, so any number of changed events leads to a single
        // updateRangeIfUnset call.
        if (dispatcher.hasChanged("TrimSettings.START_TIME") || dispatcher.hasChanged("TrimSettings.END_TIME") || dispatcher.hasChanged("TrimSettings.MIN_TIME") || dispatcher.hasChanged("TrimSettings.MAX_TIME") || dispatcher.hasChanged("LoadState.SOURCE_INFO")) {  //only update range on trim time or source info changes

            videoState.updateRangeIfUnset();
        }
        // Restart runs last, after any clearing and range update in the same pass.
        if (dispatcher.hasChanged("EditorSaveState.EXPORT_START")) {
            videoState.restart();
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
        return syncCalls;
    }

    @Override
    public Map<String, EventHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
