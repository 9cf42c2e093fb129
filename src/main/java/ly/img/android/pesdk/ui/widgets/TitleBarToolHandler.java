/*
 * Updates an ImgLyTitleBar title when the menu enters or leaves a tool. Entering sets the title
 * without animation, and either kind of leave sets it with animation. initCall checks the
 * dispatcher for these event names and posts the title change through ThreadUtils.runOnMainThread.
 * The static block maps each of the three names to a static method that makes the same call
 * directly. The tables are static, and only mainThreadCalls receives entries.
 */
package ly.img.android.pesdk.ui.widgets;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Routes tool enter and leave events to an {@link ImgLyTitleBar}.
 */
public class TitleBarToolHandler implements ActionRegistry {
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<String, EventHandler>();
    /**
     * Enter and leave are checked separately, so if both are present two runnables are posted,
     * with the non-animated enter update requested before the animated leave update.
     */
    private static EventHandler initCall = (dispatcher, actionReceiver, eventIsDirectCall) -> {
        ImgLyTitleBar titleBar = (ImgLyTitleBar) actionReceiver;

        if (dispatcher.hasEvent("UiStateMenu.ENTER_TOOL")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    titleBar.setTitleWithoutAnimation();
                }
            });
        }

        if (dispatcher.hasEvent("UiStateMenu.LEAVE_TOOL") ||
                dispatcher.hasEvent("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    titleBar.setTitleWithAnimation();
                }
            });
        }
    };

    static {
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (dispatcher, actionReceiver, eventIsDirectCall) -> onEnterTool(dispatcher, actionReceiver, eventIsDirectCall));
        // LEAVE_AND_REVERT_TOOL and LEAVE_TOOL lead to the same animated title change; nothing
        // here tells a revert apart from a plain leave.
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (dispatcher, actionReceiver, eventIsDirectCall) -> onLeaveAndRevertTool(dispatcher, actionReceiver, eventIsDirectCall));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (dispatcher, actionReceiver, eventIsDirectCall) -> onLeaveTool(dispatcher, actionReceiver, eventIsDirectCall));
    }

    /**
     * The dispatcher and the direct-call flag are accepted to match the EventHandler shape but are
     * not read; the same holds for the two leave methods.
     */
    private static void onEnterTool(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((ImgLyTitleBar) actionReceiver).setTitleWithoutAnimation();
    }

    private static void onLeaveAndRevertTool(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((ImgLyTitleBar) actionReceiver).setTitleWithAnimation();
    }

    private static void onLeaveTool(ActionDispatcher dispatcher, Object actionReceiver, boolean eventIsDirectCall) {
        ((ImgLyTitleBar) actionReceiver).setTitleWithAnimation();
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
