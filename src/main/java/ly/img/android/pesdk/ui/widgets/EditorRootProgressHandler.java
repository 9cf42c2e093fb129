/*
 * Connects progress state events to an EditorRootView through the ActionRegistry contract. Every
 * handler reads the current ProgressState from the dispatcher and passes it to the view. Export
 * start and finish events lead to onProgressProcessing, while loading start and finish events lead
 * to onProgressSaving. initCall covers the same four events by checking the dispatcher for each
 * one and posting the view update with ThreadUtils.runOnMainThread. The static block registers one
 * handler per event name in mainThreadCalls. All tables are static, so every instance hands out
 * the same maps.
 */
package ly.img.android.pesdk.ui.widgets;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes progress events to an {@link EditorRootView}.
 */
public class EditorRootProgressHandler implements ActionRegistry {
    /**
     * Nothing in this class fills this map, so its getter always returns an empty map; the same
     * holds for workerThreadCalls.
     */
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<String, EventHandler>();
    /**
     * Handles the two event pairs separately: if both an export event and a loading event are
     * present, two runnables are posted, one per view method. Each runnable reads ProgressState
     * when it runs, not when it is posted.
     */
    private static EventHandler initCall = (dispatcher, actionReceiver, eventIsDirectCall) -> {
        EditorRootView root = (EditorRootView) actionReceiver;

        if (dispatcher.hasEvent("ProgressState.EXPORT_START")
                || dispatcher.hasEvent("ProgressState.EXPORT_FINISH")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    root.onProgressProcessing(dispatcher.getState(ProgressState.class));
                }
            });
        }

        if (dispatcher.hasEvent("ProgressState.LOADING_START")
                || dispatcher.hasEvent("ProgressState.LOADING_FINISH")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    root.onProgressSaving(dispatcher.getState(ProgressState.class));
                }
            });
        }
    };

    static {
        // Keys are the same event name strings that initCall checks, so renaming an event means
        // changing it in both places to keep the two paths in step.
        mainThreadCalls.put("ProgressState.EXPORT_FINISH", (dispatcher, actionReceiver, eventIsDirectCall) -> onExportFinished(dispatcher, actionReceiver, eventIsDirectCall));
        mainThreadCalls.put("ProgressState.EXPORT_START", (dispatcher, actionReceiver, eventIsDirectCall) -> onExportStarted(dispatcher, actionReceiver, eventIsDirectCall));

        mainThreadCalls.put("ProgressState.LOADING_FINISH", (dispatcher, actionReceiver, eventIsDirectCall) -> onLoadingFinished(dispatcher, actionReceiver, eventIsDirectCall));
        mainThreadCalls.put("ProgressState.LOADING_START", (dispatcher, actionReceiver, eventIsDirectCall) -> onLoadingStarted(dispatcher, actionReceiver, eventIsDirectCall));
    }

    private static void onExportFinished(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((EditorRootView) actionReceiver).onProgressProcessing(dispatcher.getState(ProgressState.class));
    }

    private static void onExportStarted(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((EditorRootView) actionReceiver).onProgressProcessing(dispatcher.getState(ProgressState.class));
    }

    private static void onLoadingFinished(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((EditorRootView) actionReceiver).onProgressSaving(dispatcher.getState(ProgressState.class));
    }

    private static void onLoadingStarted(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((EditorRootView) actionReceiver).onProgressSaving(dispatcher.getState(ProgressState.class));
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
