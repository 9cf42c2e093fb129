/*
 * Maps event names to handlers that a dispatcher runs against a MenuToolPanel target. All entries
 * sit in the main-thread map; the synchronous and worker maps stay empty, and the init call does
 * nothing. Three history events share one handler that refreshes item states, and a tool stack
 * change passes the current UiStateMenu to updateVisibility.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.HashMap;
import java.util.Map;

import events.ActionRegistry;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/** Calls table of {@link MenuToolPanel}: the sub-row follows the history and the tool stack. */
public class MenuToolPanelCalls implements ActionRegistry {
    /**
     * Static, so every instance returns the same maps, filled once in the static block.
     */
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();
    private static final EventHandler initCall = (dispatcher, target, isRevert) -> { };

    static {
        // The cast throws ClassCastException if a handler is ever run against a target that is not
        // a MenuToolPanel.
        EventHandler updateItems = (dispatcher, target, isRevert) -> ((MenuToolPanel) target).updateItemStates();
        mainThreadCalls.put("HistoryState.HISTORY_CREATED", updateItems);
        mainThreadCalls.put("HistoryState.UNDO", updateItems);
        mainThreadCalls.put("HistoryState.REDO", updateItems);
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (dispatcher, target, isRevert) ->
                ((MenuToolPanel) target).updateVisibility(dispatcher.getState(UiStateMenu.class)));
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
