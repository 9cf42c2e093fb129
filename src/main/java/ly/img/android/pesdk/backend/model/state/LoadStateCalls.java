package ly.img.android.pesdk.backend.model.state;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Event calls of {@link LoadState}.
 */
public class LoadStateCalls implements ActionRegistry {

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

        // Both events call onShow, so the result does not depend on which of ready and source
        // arrives first. onShow may therefore run twice.
        syncCalls.put("EditorShowState.IS_READY", (dispatcher, impl, _ignore) -> setLoadStateReady(dispatcher, impl, _ignore));
        syncCalls.put("LoadSettings.SOURCE", (dispatcher, impl, _ignore) -> setLoadSource(dispatcher, impl, _ignore));
    }

    /**
     * On init, onShow runs at most once even when both events are flagged as changed.
     */
    private static ActionRegistry.EventHandler initCall = (dispatcher, impl, _ignore) -> onLoadChanged(dispatcher, impl, _ignore);

    /**
     * Sometimes the load Source is set befor the EditorShowState get ready. So we need to check in both situation.
     */
    private static void setLoadStateReady(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        LoadState loadState = (LoadState) impl;

        EditorShowState editorShowState = dispatcher.getState(EditorShowState.class);

        loadState.onShow(editorShowState);

    }

    /**
     * Sometimes the load Source is set befor the EditorShowState get ready. So we need to check in both situation.
     */
    private static void setLoadSource(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        LoadState loadState = (LoadState) impl;

        EditorShowState editorShowState = dispatcher.getState(EditorShowState.class);

        loadState.onShow(editorShowState);

    }

    /**
     * Calls onShow if the source or the isReady value has changed
     */
    private static void onLoadChanged(ActionDispatcher dispatcher, Object impl, boolean _ignore) {
        LoadState loadState = (LoadState) impl;

        // The EditorShowState is fetched only when one of the events changed.
        if (dispatcher.hasChanged("EditorShowState.IS_READY") || dispatcher.hasChanged("LoadSettings.SOURCE")) {
            EditorShowState editorShowState = dispatcher.getState(EditorShowState.class);
            loadState.onShow(editorShowState);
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
