/*
 * Drives a ProgressView from progress state events. Start and finish events for both export and
 * loading update its visibility, and export progress events update its text; each passes the
 * dispatcher's current ProgressState. initCall tests for these five event names and posts the
 * matching update through ThreadUtils.runOnMainThread. The static block maps each name to a static
 * method that makes the same call directly. The three call tables are static and shared by every
 * instance, and only the main thread table gets entries.
 */
package ly.img.android.pesdk.ui.widgets;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes progress events to a {@link ProgressView}.
 */
public class ProgressViewHandler implements ActionRegistry {

    /**
     * Stays empty because the static block writes only to mainThreadCalls; the same is true of
     * workerThreadCalls.
     */
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<String, EventHandler>();
    /**
     * Posts at most two runnables: one visibility update if any of the four start or finish events
     * is present, and one text update if EXPORT_PROGRESS is present. ProgressState is fetched
     * inside each runnable, so it reflects the state at run time.
     */
    private static EventHandler initCall = (dispatcher, actionReceiver, eventIsDirectCall) -> {
        ProgressView progressView = (ProgressView) actionReceiver;

        if (dispatcher.hasEvent("ProgressState.EXPORT_START")
                || dispatcher.hasEvent("ProgressState.EXPORT_FINISH")
                || dispatcher.hasEvent("ProgressState.LOADING_START")
                || dispatcher.hasEvent("ProgressState.LOADING_FINISH")) {

            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    progressView.updateVisibility(dispatcher.getState(ProgressState.class));
                }
            });
        }

        // Checked independently of the visibility test, so an invocation that sees both a finish
        // event and a progress event updates both visibility and text.
        if (dispatcher.hasEvent("ProgressState.EXPORT_PROGRESS")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    progressView.updateProgressText(dispatcher.getState(ProgressState.class));
                }
            });
        }
    };

    static {
        mainThreadCalls.put("ProgressState.EXPORT_FINISH", (dispatcher, actionReceiver, eventIsDirectCall) -> onExportFinished(dispatcher, actionReceiver, eventIsDirectCall));
        // Only export progress has a text handler; loading has no progress entry, either in this
        // table or in initCall.
        mainThreadCalls.put("ProgressState.EXPORT_PROGRESS", (dispatcher, actionReceiver, eventIsDirectCall) -> onExportProgress(dispatcher, actionReceiver, eventIsDirectCall));
        mainThreadCalls.put("ProgressState.EXPORT_START", (dispatcher, actionReceiver, eventIsDirectCall) -> onExportStarted(dispatcher, actionReceiver, eventIsDirectCall));

        mainThreadCalls.put("ProgressState.LOADING_FINISH", (dispatcher, actionReceiver, eventIsDirectCall) -> onLoadingFinished(dispatcher, actionReceiver, eventIsDirectCall));
        mainThreadCalls.put("ProgressState.LOADING_START", (dispatcher, actionReceiver, eventIsDirectCall) -> onLoadingStarted(dispatcher, actionReceiver, eventIsDirectCall));
    }

    private static void onExportFinished(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((ProgressView) actionReceiver).updateVisibility(dispatcher.getState(ProgressState.class));
    }

    private static void onExportProgress(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((ProgressView) actionReceiver).updateProgressText(dispatcher.getState(ProgressState.class));
    }

    private static void onExportStarted(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((ProgressView) actionReceiver).updateVisibility(dispatcher.getState(ProgressState.class));
    }

    private static void onLoadingFinished(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((ProgressView) actionReceiver).updateVisibility(dispatcher.getState(ProgressState.class));
    }

    private static void onLoadingStarted(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((ProgressView) actionReceiver).updateVisibility(dispatcher.getState(ProgressState.class));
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
