/*
 * Routes editor, layer, history and menu events to a TextOptionToolPanel. Touch-end and text
 * config events are registered in synchronyCalls. Double taps, history, layer list and tool stack
 * events are registered in mainThreadCalls. Touch-end and tool stack events pass a
 * DispatchCallback to dispatcher.schedule with the value 30 instead of acting at once, and that
 * callback reads UiStateMenu when it fires. initCall runs dispatchMainThread, which checks the
 * dispatcher's changed flags for the same events and replays the matching updates, posting the
 * history, layer and tool stack work to the main thread.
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
 * This class collet all callbacks and calls of {@link TextOptionToolPanel}
 */
public class TextOptionPanelCalls implements ActionRegistry {

    /**
     * Callback scheduled on layer touch end. It passes through onMenuStateChanged to
     * onToolSelected, using the menu state that is current when it fires.
     */
    private static final ActionDispatcher.DispatchCallback touchEndCall = (dispatcher, target) -> onMenuStateChanged(dispatcher, (TextOptionToolPanel) target);

    /**
     * Callback scheduled on tool stack changes. It passes the current UiStateMenu to
     * updateQuickOptionVisibility. Because the field is static and final, every schedule call
     * receives the same callback object.
     */
    private static final ActionDispatcher.DispatchCallback toolStackCall = (dispatcher, target) -> onMenuRefreshed(dispatcher, (TextOptionToolPanel) target);

    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

    static {
        // Touch end only schedules touchEndCall; the panel itself is not updated within this
        // handler.
        synchronyCalls.put("EditorShowState.LAYER_TOUCH_END", (dispatcher, target, dataChanged) -> onLayerTouchEnd(dispatcher, (TextOptionToolPanel) target, dataChanged));
        synchronyCalls.put("TextLayerSettings.CONFIG", (dispatcher, target, dataChanged) -> onConfigChanged(dispatcher, (TextOptionToolPanel) target, dataChanged));
    }

    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();

    static {
        mainThreadCalls.put("EditorShowState.LAYER_DOUBLE_TAPPED", (dispatcher, target, dataChanged) -> onLayerDoubleTapped(dispatcher, (TextOptionToolPanel) target, dataChanged));
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", (dispatcher, target, dataChanged) -> onHistoryCreated(dispatcher, (TextOptionToolPanel) target, dataChanged));
        mainThreadCalls.put("HistoryState.REDO", (dispatcher, target, dataChanged) -> onRedo(dispatcher, (TextOptionToolPanel) target, dataChanged));
        mainThreadCalls.put("HistoryState.UNDO", (dispatcher, target, dataChanged) -> onUndo(dispatcher, (TextOptionToolPanel) target, dataChanged));
        mainThreadCalls.put("LayerListSettings.LAYER_LIST", (dispatcher, target, dataChanged) -> onLayerListChanged(dispatcher, (TextOptionToolPanel) target, dataChanged));
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (dispatcher, target, dataChanged) -> onSelectedLayerChanged(dispatcher, (TextOptionToolPanel) target, dataChanged));
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (dispatcher, target, dataChanged) -> onToolStackChanged(dispatcher, (TextOptionToolPanel) target, dataChanged));
    }

    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

    private static EventHandler initCall = (dispatcher, target, dataChanged) -> dispatchMainThread(dispatcher, (TextOptionToolPanel) target, dataChanged);

    /**
     * Calls {@link TextOptionToolPanel#onToolSelected(UiStateMenu)} with the current {@link UiStateMenu}.
     */
    private static void onMenuStateChanged(ActionDispatcher dispatcher, TextOptionToolPanel target) {
        target.onToolSelected(dispatcher.getState(UiStateMenu.class));
    }

    private static void onMenuRefreshed(ActionDispatcher dispatcher, TextOptionToolPanel target) {
        target.updateQuickOptionVisibility(dispatcher.getState(UiStateMenu.class));
    }

    /**
     * Schedules on every tool stack event, whatever dataChanged holds. The ObviLix version instead
     * returns when dataChanged is true.
     */
    private static void onToolStackChanged(ActionDispatcher dispatcher, TextOptionToolPanel target, boolean dataChanged) {
        dispatcher.schedule(30, target, toolStackCall);
    }

    /**
     * dataChanged is not read here; each block runs only when dispatcher.isChanged reports its
     * event. Touch end and config are handled on the calling thread, while history, layer and tool
     * stack work is posted with runOnMainThread.
     */
    private static void dispatchMainThread(ActionDispatcher dispatcher, TextOptionToolPanel panel, boolean dataChanged) {
        if (dispatcher.isChanged("EditorShowState.LAYER_TOUCH_END")) {
            dispatcher.schedule(30, panel, touchEndCall);
        }

        // Calls updateItems directly, as onConfigChanged does, without posting to the main thread.
        if (dispatcher.isChanged("TextLayerSettings.CONFIG")) {
            panel.updateItems();
        }

        // Undo, redo and history creation are checked together, so at most one
        // updateHistoryButtons runnable is posted per call.
        if (dispatcher.isChanged("HistoryState.UNDO") || dispatcher.isChanged("HistoryState.REDO") || dispatcher.isChanged("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // HistoryState is fetched when the runnable runs, so the buttons reflect the
                    // history as it stands at that moment.
                    panel.updateHistoryButtons(dispatcher.getState(HistoryState.class));
                }
            });
        }

        // Either layer-list flag posts a single updateQuickOptionStates runnable.
        if (dispatcher.isChanged("LayerListSettings.LAYER_LIST") || dispatcher.isChanged("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    panel.updateQuickOptionStates();
                }
            });
        }

        if (dispatcher.isChanged("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    // toolStackCall is handed to the dispatcher only after the main thread has run
                    // this posted runnable.
                    dispatcher.schedule(30, panel, toolStackCall);
                }
            });
        }
    }

    private static void onLayerTouchEnd(ActionDispatcher dispatcher, TextOptionToolPanel target, boolean dataChanged) {
        dispatcher.schedule(30, target, touchEndCall);
    }

    private static void onConfigChanged(ActionDispatcher dispatcher, TextOptionToolPanel target, boolean dataChanged) {
        target.updateItems();
    }

    /**
     * Unlike the other main-thread handlers, a double tap does not refresh views; it calls
     * commitIfAttached on the panel.
     */
    private static void onLayerDoubleTapped(ActionDispatcher dispatcher, TextOptionToolPanel target, boolean dataChanged) {
        target.commitIfAttached();
    }

    /**
     * Shared body for history creation, redo and undo: each reads HistoryState at call time and
     * passes it to updateHistoryButtons.
     */
    private static void onHistoryCreated(ActionDispatcher dispatcher, TextOptionToolPanel target, boolean dataChanged) {
        target.updateHistoryButtons(dispatcher.getState(HistoryState.class));
    }

    private static void onRedo(ActionDispatcher dispatcher, TextOptionToolPanel target, boolean dataChanged) {
        target.updateHistoryButtons(dispatcher.getState(HistoryState.class));
    }

    private static void onUndo(ActionDispatcher dispatcher, TextOptionToolPanel target, boolean dataChanged) {
        target.updateHistoryButtons(dispatcher.getState(HistoryState.class));
    }

    /**
     * Layer list and selected-layer changes both lead to updateQuickOptionStates.
     */
    private static void onLayerListChanged(ActionDispatcher dispatcher, TextOptionToolPanel target, boolean dataChanged) {
        target.updateQuickOptionStates();
    }

    private static void onSelectedLayerChanged(ActionDispatcher dispatcher, TextOptionToolPanel target, boolean dataChanged) {
        target.updateQuickOptionStates();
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
