/*
 * Routes video and trim events to a VideoTrimToolPanel, with every handler registered in
 * mainThreadCalls. Source info changes call updateSourceInfo. Changes to the trim start, trim end
 * or presentation time call updateTrimTimes, and video start and stop call updatePlayState.
 * initCall runs dispatchMainThread, which checks the dispatcher's changed flags for the play state
 * and time events and posts the matching updates to the main thread. No entries are added to the
 * synchronous or worker maps.
 */
package ly.img.android.pesdk.ui.panels;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * This class collet all callbacks and calls of {@link VideoTrimToolPanel}
 */
public class VideoTrimPanelCalls implements ActionRegistry {

    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

    /**
     * Three of the six keys lead to the same updateTrimTimes call, and two lead to
     * updatePlayState.
     */
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();

    static {
        mainThreadCalls.put("LoadState.SOURCE_INFO", (dispatcher, target, dataChanged) -> onSourceInfoChanged(dispatcher, (VideoTrimToolPanel) target, dataChanged));
        mainThreadCalls.put("TrimSettings.END_TIME", (dispatcher, target, dataChanged) -> onEndTimeChanged(dispatcher, (VideoTrimToolPanel) target, dataChanged));
        mainThreadCalls.put("TrimSettings.START_TIME", (dispatcher, target, dataChanged) -> onStartTimeChanged(dispatcher, (VideoTrimToolPanel) target, dataChanged));
        mainThreadCalls.put("VideoState.PRESENTATION_TIME", (dispatcher, target, dataChanged) -> onPresentationTimeChanged(dispatcher, (VideoTrimToolPanel) target, dataChanged));
        mainThreadCalls.put("VideoState.VIDEO_START", (dispatcher, target, dataChanged) -> onVideoStarted(dispatcher, (VideoTrimToolPanel) target, dataChanged));
        mainThreadCalls.put("VideoState.VIDEO_STOP", (dispatcher, target, dataChanged) -> onVideoStopped(dispatcher, (VideoTrimToolPanel) target, dataChanged));
    }

    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

    /**
     * Handler returned by getInitCall. It works from dispatcher.isChanged flags and does not read
     * dataChanged.
     */
    private static EventHandler initCall = (dispatcher, target, dataChanged) -> dispatchMainThread(dispatcher, (VideoTrimToolPanel) target, dataChanged);

    private static void onSourceInfoChanged(ActionDispatcher dispatcher, VideoTrimToolPanel target, boolean dataChanged) {
        target.updateSourceInfo();
    }

    private static void onEndTimeChanged(ActionDispatcher dispatcher, VideoTrimToolPanel target, boolean dataChanged) {
        target.updateTrimTimes();
    }

    private static void onStartTimeChanged(ActionDispatcher dispatcher, VideoTrimToolPanel target, boolean dataChanged) {
        target.updateTrimTimes();
    }

    /**
     * The presentation time goes to updateTrimTimes, the same method as the trim start and end, so
     * a change in playback position takes the same refresh path as a change in trim bounds.
     */
    private static void onPresentationTimeChanged(ActionDispatcher dispatcher, VideoTrimToolPanel target, boolean dataChanged) {
        target.updateTrimTimes();
    }

    private static void onVideoStarted(ActionDispatcher dispatcher, VideoTrimToolPanel target, boolean dataChanged) {
        target.updatePlayState();
    }

    private static void onVideoStopped(ActionDispatcher dispatcher, VideoTrimToolPanel target, boolean dataChanged) {
        target.updatePlayState();
    }

    private static void dispatchMainThread(ActionDispatcher dispatcher, VideoTrimToolPanel panel, boolean dataChanged) {
        // Start and stop share one check, so at most one updatePlayState runnable is posted per
        // call, even if both are flagged.
        if (dispatcher.isChanged("VideoState.VIDEO_START") || dispatcher.isChanged("VideoState.VIDEO_STOP")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    panel.updatePlayState();
                }
            });
        }

        // Any of the three time flags posts a single updateTrimTimes runnable.
        if (dispatcher.isChanged("VideoState.PRESENTATION_TIME") || dispatcher.isChanged("TrimSettings.START_TIME") || dispatcher.isChanged("TrimSettings.END_TIME")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    panel.updateTrimTimes();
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
        return synchronyCalls;
    }

    @Override
    public Map<String, EventHandler> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

}
