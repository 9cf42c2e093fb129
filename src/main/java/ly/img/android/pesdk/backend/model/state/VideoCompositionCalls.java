/*
 * Routes load changes to VideoCompositionSettings. A "LoadSettings.SOURCE" change is handled
 * synchronously by marking the settings as needing an update. A "LoadState.SOURCE_INFO" change is
 * handled on the main thread by syncing the settings with the load state. initCall repeats both
 * steps for whichever of those events the dispatcher reports as changed, and posts the sync to the
 * main thread itself. The worker-thread map stays empty.
 */
package ly.img.android.pesdk.backend.model.state;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event calls of {@link VideoCompositionSettings}.
 */
public class VideoCompositionCalls implements ActionRegistry {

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

        // Only marks the settings; syncing with the load state is left to the SOURCE_INFO handler.
        syncCalls.put("LoadSettings.SOURCE", (dispatcher, impl, _ignore) -> applyLoadSource(dispatcher, impl, _ignore));

        mainThreadCalls.put("LoadState.SOURCE_INFO", (dispatcher, impl, _ignore) -> applySourceInfo(dispatcher, impl, _ignore));
    }

    private static ActionRegistry.EventHandler initCall = (dispatcher, impl, _ignore) -> applyCompositionChanges(dispatcher, impl, _ignore);

    /**
     * Called when the load source has changed
     */
    private static void applyLoadSource(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        VideoCompositionSettings settings = (VideoCompositionSettings) impl;

        settings.markNeedsUpdate();

    }

    /**
     * Called when the source info has changed
     */
    private static void applySourceInfo(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        VideoCompositionSettings settings = (VideoCompositionSettings) impl;

        settings.syncWithLoadState();

    }

    /**
     * Applies the changed load source and source info to the settings.
     */
    private static void applyCompositionChanges(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        final VideoCompositionSettings settings = (VideoCompositionSettings) impl;

        // The two checks are independent. When both events changed, markNeedsUpdate is called
        // before the sync is handed to the main thread.
        if (dispatcher.hasChanged("LoadSettings.SOURCE")) {
            settings.markNeedsUpdate();
        }
        if (dispatcher.hasChanged("LoadState.SOURCE_INFO")) {
            // The sync is posted rather than called directly so that syncWithLoadState runs on the
            // main thread, the same thread the mapped SOURCE_INFO handler is registered for.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {

                    settings.syncWithLoadState();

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
        return syncCalls;
    }

    @Override
    public Map<String, EventHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
