/*
 * Registers which SpriteDurationToolPanel methods react to which named events, in separate maps
 * returned by getSynchronyCalls, getMainThreadCalls and getWorkerThreadCalls, plus an init
 * callback. Sprite, trim and video-composition time changes pass settingsCallback to callDelayed,
 * and that callback calls onSettingsChangedEvents. Play start and stop call onPlayStateChanged,
 * and history and play-state events call onMenuChanged with the HistoryState read from the
 * dispatcher. The init callback checks which of these events are present and repeats the
 * play-state and menu updates. Every handler casts its source object to SpriteDurationToolPanel,
 * so a source of any other type throws ClassCastException.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class SpriteDurationPanelEvents implements ActionRegistry {

    /**
     * Shared by the six time-related handlers below. It only forwards to onSettingsChangedEvents
     * on the panel it receives.
     */
    private final static ActionDispatcher.DispatchCallback settingsCallback = (actionDispatcher, sourceObject) -> {
        SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
        spriteDurationToolPanel.onSettingsChangedEvents();
    };

    /**
     * Keys are event names of the form State.EVENT. A key may appear in more than one map, as
     * VideoState.VIDEO_START and VIDEO_STOP do.
     */
    private static final HashMap<String, EventHandler> synchronyCallMap;
    private static final HashMap<String, EventHandler> workerThreadCallMap;
    private static final HashMap<String, EventHandler> mainThreadCallMap;
    private static EventHandler initCallback;

    static {
        synchronyCallMap = new HashMap<>();
        // When isDispatch is true the handler does nothing; otherwise it hands the panel and
        // settingsCallback to callDelayed with the argument 100. The same body is repeated for all
        // six sprite, trim and video-composition keys, so a change to one should be copied to the
        // rest.
        synchronyCallMap.put("SpriteLayer.END_TIME", (act, sourceObject, isDispatch) -> {
            SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
            if (isDispatch) {
                return;
            }
            act.callDelayed(100, spriteDurationToolPanel, settingsCallback);
        });
        synchronyCallMap.put("SpriteLayer.START_TIME", (act, sourceObject, isDispatch) -> {
            SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
            if (isDispatch) {
                return;
            }
            act.callDelayed(100, spriteDurationToolPanel, settingsCallback);
        });
        synchronyCallMap.put("TrimSettings.END_TIME", (act, sourceObject, isDispatch) -> {
            SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
            if (isDispatch) {
                return;
            }
            act.callDelayed(100, spriteDurationToolPanel, settingsCallback);
        });
        synchronyCallMap.put("TrimSettings.START_TIME", (act, sourceObject, isDispatch) -> {
            SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
            if (isDispatch) {
                return;
            }
            act.callDelayed(100, spriteDurationToolPanel, settingsCallback);
        });
        synchronyCallMap.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (act, sourceObject, isDispatch) -> {
            SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
            if (isDispatch) {
                return;
            }
            act.callDelayed(100, spriteDurationToolPanel, settingsCallback);
        });
        synchronyCallMap.put("VideoCompositionSettings.VIDEO_START_TIME", (act, sourceObject, isDispatch) -> {
            SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
            if (isDispatch) {
                return;
            }
            act.callDelayed(100, spriteDurationToolPanel, settingsCallback);
        });
        // These handlers ignore isDispatch. The same two keys are also in mainThreadCallMap, where
        // they refresh the menu instead.
        synchronyCallMap.put("VideoState.VIDEO_START", (act, sourceObject, isDispatch) -> {
            SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
            spriteDurationToolPanel.onPlayStateChanged();
        });
        synchronyCallMap.put("VideoState.VIDEO_STOP", (act, sourceObject, isDispatch) -> {
            SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
            spriteDurationToolPanel.onPlayStateChanged();
        });
        mainThreadCallMap = new HashMap<>();
        // Each handler reads the current HistoryState from the dispatcher and passes it to
        // onMenuChanged.
        mainThreadCallMap.put("HistoryState.HISTORY_CREATED", (act, sourceObject, isDispatch) -> {
            SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
            spriteDurationToolPanel.onMenuChanged(act.getStateModel(HistoryState.class));
        });
        mainThreadCallMap.put("HistoryState.REDO", (act, sourceObject, isDispatch) -> {
            SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
            spriteDurationToolPanel.onMenuChanged(act.getStateModel(HistoryState.class));
        });
        mainThreadCallMap.put("HistoryState.UNDO", (act, sourceObject, isDispatch) -> {
            SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
            spriteDurationToolPanel.onMenuChanged(act.getStateModel(HistoryState.class));
        });
        mainThreadCallMap.put("VideoState.VIDEO_START", (act, sourceObject, isDispatch) -> {
            SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
            spriteDurationToolPanel.onMenuChanged(act.getStateModel(HistoryState.class));
        });
        mainThreadCallMap.put("VideoState.VIDEO_STOP", (act, sourceObject, isDispatch) -> {
            SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) sourceObject;
            spriteDurationToolPanel.onMenuChanged(act.getStateModel(HistoryState.class));
        });
        // No worker-thread handlers are registered, so getWorkerThreadCalls returns an empty map.
        workerThreadCallMap = new HashMap<>();
        // Checks the play and history keys but none of the time-related ones, so it never reaches
        // settingsCallback. onPlayStateChanged is called on the calling thread. onMenuChanged is
        // wrapped in a MainThreadRunnable for runOnMainThread, matching the map each method
        // appears in above.
        initCallback = (act, sourceObject, isDispatchable) -> {
            SpriteDurationToolPanel panel = (SpriteDurationToolPanel) sourceObject;
            if (act.hasEvent("VideoState.VIDEO_START") || act.hasEvent("VideoState.VIDEO_STOP")) {
                panel.onPlayStateChanged();
            }
            if (act.hasEvent("HistoryState.UNDO") ||
                    act.hasEvent("HistoryState.REDO") ||
                    act.hasEvent("HistoryState.HISTORY_CREATED") ||
                    act.hasEvent("VideoState.VIDEO_START") ||
                    act.hasEvent("VideoState.VIDEO_STOP")) {

                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        panel.onMenuChanged(act.getStateModel(HistoryState.class));
                    }
                });
            }
        };
    }

    /**
     * The getters return the static maps themselves rather than copies, so every instance of this
     * registry shares one set of handlers.
     */
    @Override
    public EventHandler getInitCall() {
        return initCallback;
    }

    @Override
    public Map<String, EventHandler> getMainThreadCalls() {
        return mainThreadCallMap;
    }

    @Override
    public Map<String, EventHandler> getSynchronyCalls() {
        return synchronyCallMap;
    }

    @Override
    public Map<String, EventHandler> getWorkerThreadCalls() {
        return workerThreadCallMap;
    }
}
