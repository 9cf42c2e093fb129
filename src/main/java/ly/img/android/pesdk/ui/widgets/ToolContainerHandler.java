/*
 * Reattaches tools to a ToolContainer when the UiStateMenu tool stack changes, passing the
 * dispatcher's current UiStateMenu to attachTools. initCall does this through
 * ThreadUtils.runOnMainThread whenever the dispatcher reports TOOL_STACK_CHANGED. The static block
 * registers onToolStackChanged under the same name in mainThreadCalls. The static tables are
 * shared by all instances.
 */
package ly.img.android.pesdk.ui.widgets;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes tool stack changes to a {@link ToolContainer}.
 */
public class ToolContainerHandler implements ActionRegistry {

    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<String, EventHandler>();
    /**
     * Unlike onToolStackChanged, this path does not look at eventIsDirectCall, so it attaches
     * tools even for direct calls.
     */
    private static EventHandler initCall = (dispatcher, actionReceiver, eventIsDirectCall) -> {
        ToolContainer container = (ToolContainer) actionReceiver;
        if (dispatcher.hasEvent("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    container.attachTools(dispatcher.getState(UiStateMenu.class));
                }
            });
        }
    };

    static {
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (dispatcher, actionReceiver, eventIsDirectCall) -> onToolStackChanged(dispatcher, actionReceiver, eventIsDirectCall));
    }

    private static void onToolStackChanged(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ToolContainer container = (ToolContainer) actionReceiver;
        // Direct calls stop here, before the state lookup, so this handler attaches tools only
        // when the flag is false.
        if (eventIsDirectCall) {
            return;
        }

        container.attachTools(dispatcher.getState(UiStateMenu.class));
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
