/*
 * Connects the "EditorShowState.IMAGE_RECT" event to LayerListSettings.updateLayerSizes, which,
 * under the list's read lock, hands the editor's size rectangle and image rectangle to the
 * behavior of each layer. The update is reached two ways: through a main-thread handler keyed by
 * that event name, and through initCall, which asks the dispatcher whether that event changed and
 * posts the same update to the main thread. The three maps are static, so all instances share
 * them, and only the main-thread map gets an entry.
 */
package ly.img.android.pesdk.backend.model.state;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Event calls of {@link LayerListSettings}.
 */
public class LayerListSettingsCalls implements ActionRegistry {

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

        mainThreadCalls.put("EditorShowState.IMAGE_RECT", (dispatcher, impl, _ignore) -> updateSizesFromState(dispatcher, impl, _ignore));
    }

    private static ActionRegistry.EventHandler initCall = (dispatcher, impl, _ignore) -> updateSizesOnMain(dispatcher, impl, _ignore);

    /**
     * Updates the layer sizes from the editor show state
     */
    private static void updateSizesFromState(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        // impl must be a LayerListSettings, or this cast throws ClassCastException.
        LayerListSettings layerListSettings = (LayerListSettings) impl;

        EditorShowState editorShowState = dispatcher.getState(EditorShowState.class);

        layerListSettings.updateLayerSizes(editorShowState);

    }

    /**
     * Updates the layer sizes on the main thread if the image rect has changed
     */
    private static void updateSizesOnMain(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        final LayerListSettings layerListSettings = (LayerListSettings) impl;

        // If no IMAGE_RECT change is pending, nothing is posted and the init call does no work.
        if (dispatcher.hasChanged("EditorShowState.IMAGE_RECT")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // The state is fetched when the runnable runs on the main thread, not when it
                    // is posted.
                    EditorShowState editorShowState = dispatcher.getState(EditorShowState.class);
                    layerListSettings.updateLayerSizes(editorShowState);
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
