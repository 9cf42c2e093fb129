/*
 * Maps named state events to update calls on an AdjustmentToolPanel, so the dispatcher can route
 * each event to the right panel method. Each handler in mainThreadCalls casts the untyped target
 * to the panel and calls a static callback. A revert of the color adjustment refreshes the seek
 * slider, and any history event refreshes the quick options from the current HistoryState.
 * initCall runs dispatchMainThread, which checks which of the same events the dispatcher marks as
 * changed and posts the matching updates to the main thread. No entries are added to the
 * synchronous or worker maps.
 */
package ly.img.android.pesdk.ui.panels;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * This class collet all callbacks and calls of {@link AdjustmentToolPanel}
 */
public class AdjustmentPanelCalls implements ActionRegistry {

    /**
     * No entries are added in this class, so the dispatcher receives an empty map for synchronous
     * events.
     */
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

    /**
     * Keys are "Class.EVENT" strings. Each value casts the target to AdjustmentToolPanel before
     * calling, so this registry only works for that panel type; any other target throws a
     * ClassCastException on the first matching event.
     */
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();

    static {
        mainThreadCalls.put("ColorAdjustmentSettings.STATE_REVERTED", (dispatcher, target, dataChanged) -> onStateReverted(dispatcher, (AdjustmentToolPanel) target, dataChanged));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (dispatcher, target, dataChanged) -> onHistoryCreated(dispatcher, (AdjustmentToolPanel) target, dataChanged));
        mainThreadCalls.put("HistoryState.REDO", (dispatcher, target, dataChanged) -> onRedo(dispatcher, (AdjustmentToolPanel) target, dataChanged));
        mainThreadCalls.put("HistoryState.UNDO", (dispatcher, target, dataChanged) -> onUndo(dispatcher, (AdjustmentToolPanel) target, dataChanged));
    }

    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

    /**
     * Handler returned by getInitCall. It does not react to one event; it checks every event this
     * class handles through dispatchMainThread and acts only on what dispatcher.isChanged reports.
     */
    private static EventHandler initCall = (dispatcher, target, dataChanged) -> dispatchMainThread(dispatcher, (AdjustmentToolPanel) target, dataChanged);

    private static void onStateReverted(ActionDispatcher dispatcher, AdjustmentToolPanel target, boolean dataChanged) {
        target.updateSeekSlider();
    }

    /**
     * Undo, redo and history creation share this body: each reads HistoryState from the dispatcher
     * at call time and passes it to updateQuickOptions.
     */
    private static void onHistoryCreated(ActionDispatcher dispatcher, AdjustmentToolPanel target, boolean dataChanged) {
        target.updateQuickOptions(dispatcher.getState(HistoryState.class));
    }

    private static void onRedo(ActionDispatcher dispatcher, AdjustmentToolPanel target, boolean dataChanged) {
        target.updateQuickOptions(dispatcher.getState(HistoryState.class));
    }

    private static void onUndo(ActionDispatcher dispatcher, AdjustmentToolPanel target, boolean dataChanged) {
        target.updateQuickOptions(dispatcher.getState(HistoryState.class));
    }

    /**
     * Checks the dispatcher's changed flags rather than a single event, so one call can trigger
     * both updates. Each update is wrapped in runOnMainThread so the panel's views are touched on
     * the main thread, whatever thread calls initCall.
     */
    private static void dispatchMainThread(ActionDispatcher dispatcher, AdjustmentToolPanel panel, boolean dataChanged) {
        if (dispatcher.isChanged("HistoryState.UNDO") || dispatcher.isChanged("HistoryState.REDO") || dispatcher.isChanged("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // HistoryState is read inside the runnable, so the panel sees the state as it
                    // is when the runnable runs, not when the event was flagged.
                    panel.updateQuickOptions(dispatcher.getState(HistoryState.class));
                }
            });
        }

        if (dispatcher.isChanged("ColorAdjustmentSettings.STATE_REVERTED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    panel.updateSeekSlider();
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
