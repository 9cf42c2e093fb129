/*
 * Routes editor, layer, history and menu events to an ObviLixOptionToolPanel. Touch-end and config
 * events are registered in synchronyCalls. Double taps, history, layer list and tool stack events
 * are registered in mainThreadCalls. Touch-end and tool stack events do not act at once: they pass
 * a DispatchCallback to dispatcher.schedule with the value 30, and that callback reads UiStateMenu
 * when it fires. initCall runs dispatchMainThread, which checks the dispatcher's changed flags for
 * the same events and replays the matching updates, posting the history and layer updates to the
 * main thread.
 */
package ly.img.android.pesdk.ui.panels;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * This class collet all callbacks and calls of {@link ObviLixOptionToolPanel}
 */
public class ObviLixPanelCalls implements ActionRegistry {

    /**
     * Callback scheduled on layer touch end. When it fires, it passes the current UiStateMenu to
     * the panel's onMenuChanged.
     */
    private static final ActionDispatcher.DispatchCallback touchEndCall = (dispatcher, target) -> onMenuStateChanged(dispatcher, (ObviLixOptionToolPanel) target);

    /**
     * Callback scheduled on tool stack changes. When it fires, it passes the current UiStateMenu
     * to the panel's onMenuStateChanged. Because the field is static and final, every schedule
     * call hands the dispatcher the same callback object.
     */
    private static final ActionDispatcher.DispatchCallback toolStackCall = (dispatcher, target) -> onMenuRefreshed(dispatcher, (ObviLixOptionToolPanel) target);

    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

    static {
        // Touch end only schedules touchEndCall and does not update the panel inside this handler.
        // A config change calls setSelection directly.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (dispatcher, target, dataChanged) -> onLayerTouchEnd(dispatcher, (ObviLixOptionToolPanel) target, dataChanged));
        synchronyCalls.put("ObviLixLayerSettings.CONFIG", (dispatcher, target, dataChanged) -> onConfigChanged(dispatcher, (ObviLixOptionToolPanel) target, dataChanged));
    }

    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();

    static {
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", (dispatcher, target, dataChanged) -> onLayerDoubleTapped(dispatcher, (ObviLixOptionToolPanel) target, dataChanged));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (dispatcher, target, dataChanged) -> onHistoryCreated(dispatcher, (ObviLixOptionToolPanel) target, dataChanged));
        mainThreadCalls.put("HistoryState.REDO", (dispatcher, target, dataChanged) -> onRedo(dispatcher, (ObviLixOptionToolPanel) target, dataChanged));
        mainThreadCalls.put("HistoryState.UNDO", (dispatcher, target, dataChanged) -> onUndo(dispatcher, (ObviLixOptionToolPanel) target, dataChanged));
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (dispatcher, target, dataChanged) -> onLayerListChanged(dispatcher, (ObviLixOptionToolPanel) target, dataChanged));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (dispatcher, target, dataChanged) -> onSelectedLayerChanged(dispatcher, (ObviLixOptionToolPanel) target, dataChanged));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (dispatcher, target, dataChanged) -> onToolStackChanged(dispatcher, (ObviLixOptionToolPanel) target, dataChanged));
    }

    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

    private static EventHandler initCall = (dispatcher, target, dataChanged) -> dispatchMainThread(dispatcher, (ObviLixOptionToolPanel) target, dataChanged);

    private static void onMenuStateChanged(ActionDispatcher dispatcher, ObviLixOptionToolPanel target) {
        target.onMenuChanged(dispatcher.getState(UiStateMenu.class));
    }

    private static void onMenuRefreshed(ActionDispatcher dispatcher, ObviLixOptionToolPanel target) {
        target.onMenuStateChanged(dispatcher.getState(UiStateMenu.class));
    }

    /**
     * Returns without scheduling when dataChanged is true, so the menu refresh only follows tool
     * stack events that arrive with dataChanged false. The TextOptionPanelCalls version has no
     * such check.
     */
    private static void onToolStackChanged(ActionDispatcher dispatcher, ObviLixOptionToolPanel target, boolean dataChanged) {
        if (dataChanged) {
            return;
        }
        dispatcher.schedule(30, target, toolStackCall);
    }


    /**
     * Unlike the map handler, this path does not look at dataChanged: a flagged tool stack change
     * always schedules toolStackCall. Touch end and config are handled on the calling thread, as
     * in synchronyCalls, while history, layer and tool stack work is posted with runOnMainThread.
     */
    private static void dispatchMainThread(ActionDispatcher dispatcher, ObviLixOptionToolPanel panel, boolean dataChanged) {
        if (dispatcher.isChanged("EditorShowState.LAYER_TOUCH_END")) {
            dispatcher.schedule(30, panel, touchEndCall);
        }

        if (dispatcher.isChanged("ObviLixLayerSettings.CONFIG")) {
            panel.setSelection();
        }

        // One check covers undo, redo and history creation, so the panel gets a single
        // updateOptionStates call even when several of them are flagged.
        if (dispatcher.isChanged("HistoryState.UNDO") || dispatcher.isChanged("HistoryState.REDO") || dispatcher.isChanged("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    panel.updateOptionStates(dispatcher.getState(HistoryState.class));
                }
            });
        }

        // Both layer-list events lead to the same updateUndoStates call, posted once if either
        // flag is set.
        if (dispatcher.isChanged("LayerListSettings.LAYER_LIST") || dispatcher.isChanged("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    panel.updateUndoStates();
                }
            });
        }

        if (dispatcher.isChanged("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // Scheduling happens inside the posted runnable, so toolStackCall is handed to
                    // the dispatcher only after the main thread has run this runnable.
                    dispatcher.schedule(30, panel, toolStackCall);
                }
            });
        }
    }

    private static void onLayerTouchEnd(ActionDispatcher dispatcher, ObviLixOptionToolPanel target, boolean dataChanged) {
        dispatcher.schedule(30, target, touchEndCall);
    }

    private static void onConfigChanged(ActionDispatcher dispatcher, ObviLixOptionToolPanel target, boolean dataChanged) {
        target.setSelection();
    }

    /**
     * A double tap on a layer calls the panel's onUndoRedoChanged rather than a history refresh
     * with HistoryState.
     */
    private static void onLayerDoubleTapped(ActionDispatcher dispatcher, ObviLixOptionToolPanel target, boolean dataChanged) {
        target.onUndoRedoChanged();
    }

    /**
     * Undo, redo and history creation share this body: each reads HistoryState at call time and
     * passes it to updateOptionStates.
     */
    private static void onHistoryCreated(ActionDispatcher dispatcher, ObviLixOptionToolPanel target, boolean dataChanged) {
        target.updateOptionStates(dispatcher.getState(HistoryState.class));
    }

    private static void onRedo(ActionDispatcher dispatcher, ObviLixOptionToolPanel target, boolean dataChanged) {
        target.updateOptionStates(dispatcher.getState(HistoryState.class));
    }

    private static void onUndo(ActionDispatcher dispatcher, ObviLixOptionToolPanel target, boolean dataChanged) {
        target.updateOptionStates(dispatcher.getState(HistoryState.class));
    }

    /**
     * Layer list and selected-layer changes both call updateUndoStates.
     */
    private static void onLayerListChanged(ActionDispatcher dispatcher, ObviLixOptionToolPanel target, boolean dataChanged) {
        target.updateUndoStates();
    }

    private static void onSelectedLayerChanged(ActionDispatcher dispatcher, ObviLixOptionToolPanel target, boolean dataChanged) {
        target.updateUndoStates();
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
