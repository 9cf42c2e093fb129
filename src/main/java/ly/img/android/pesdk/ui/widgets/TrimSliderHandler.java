/*
 * Keeps a TrimSlider in step with video playback and composition. A presentation time event
 * redraws it through invalidateView, and a change to the video list or the video start time clears
 * its frame cache through cleanupFrameCache. initCall checks the dispatcher for these event names
 * and posts the matching call with ThreadUtils.runOnMainThread. The static block maps each name to
 * a static method that makes the same call directly. No handler here reads state from the
 * dispatcher, and only mainThreadCalls gets entries.
 */
package ly.img.android.pesdk.ui.widgets;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes video composition and presentation time events to a {@link TrimSlider}.
 */
public class TrimSliderHandler implements ActionRegistry {

    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<String, EventHandler>();
    /**
     * Redraw and cache cleanup are tested separately, so one invocation can post both. Because of
     * the or, a list change together with a start time change still posts only one
     * cleanupFrameCache runnable.
     */
    private static EventHandler initCall = (dispatcher, actionReceiver, eventIsDirectCall) -> {
        TrimSlider trimSlider = (TrimSlider) actionReceiver;
        if (dispatcher.hasEvent("VideoState.PRESENTATION_TIME")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    trimSlider.invalidateView();
                }
            });
        }

        if (dispatcher.hasEvent("VideoCompositionSettings.VIDEO_LIST_CHANGED") ||
                dispatcher.hasEvent("VideoCompositionSettings.VIDEO_START_TIME")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    trimSlider.cleanupFrameCache();
                }
            });
        }
    };

    static {
        // Both composition events share the cache cleanup, and the presentation time event is the
        // only one that triggers a redraw.
        mainThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (dispatcher, actionReceiver, eventIsDirectCall) -> onVideoListChanged(dispatcher, actionReceiver, eventIsDirectCall));
        mainThreadCalls.put("VideoCompositionSettings.VIDEO_START_TIME", (dispatcher, actionReceiver, eventIsDirectCall) -> onVideoStartTimeChanged(dispatcher, actionReceiver, eventIsDirectCall));
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", (dispatcher, actionReceiver, eventIsDirectCall) -> onPresentationTimeChanged(dispatcher, actionReceiver, eventIsDirectCall));
    }

    private static void onVideoListChanged(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((TrimSlider) actionReceiver).cleanupFrameCache();
    }

    private static void onVideoStartTimeChanged(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((TrimSlider) actionReceiver).cleanupFrameCache();
    }

    private static void onPresentationTimeChanged(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((TrimSlider) actionReceiver).invalidateView();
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
