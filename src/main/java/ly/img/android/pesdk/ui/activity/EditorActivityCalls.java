/*
 * Maps the activity's main-thread events. Cancel asks to confirm and finish, accept calls
 * startTrimProcessing, and loaded source info selects the next menu item. A broken or unsupported
 * source shows an error alert, and an export disables the menu until it is done. Each handler
 * casts the target to EditorActivity.
 */
package ly.img.android.pesdk.ui.activity;

import java.util.HashMap;
import java.util.Map;

import events.ActionRegistry;

/**
 * Calls table of {@link EditorActivity}: the root tool's cancel and accept, the loaded source and
 * the export.
 */
public class EditorActivityCalls implements ActionRegistry {
    /**
     * The synchronous and worker-thread tables stay empty, and the init call does nothing.
     */
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();
    private static final EventHandler initCall = (dispatcher, target, isRevert) -> { };

    static {
        mainThreadCalls.put("UiStateMenu.CANCEL_CLICKED", (dispatcher, target, isRevert) -> ((EditorActivity) target).confirmAndFinish());
        mainThreadCalls.put("UiStateMenu.ACCEPT_CLICKED", (dispatcher, target, isRevert) -> ((EditorActivity) target).startTrimProcessing());
        mainThreadCalls.put("LoadState.SOURCE_INFO", (dispatcher, target, isRevert) -> ((EditorActivity) target).selectNextMenuItem());
        mainThreadCalls.put("LoadState.SOURCE_IS_BROKEN", (dispatcher, target, isRevert) -> ((EditorActivity) target).showSomethingWentWrongAlert());
        // A broken source and an unsupported source show the same alert.
        mainThreadCalls.put("LoadState.SOURCE_IS_UNSUPPORTED", (dispatcher, target, isRevert) -> ((EditorActivity) target).showSomethingWentWrongAlert());
        // The menu is disabled at export start and enabled again at export done; only these two
        // events change the menu here.
        mainThreadCalls.put("EditorSaveState.EXPORT_START", (dispatcher, target, isRevert) -> ((EditorActivity) target).disableMenu());
        mainThreadCalls.put("EditorSaveState.EXPORT_DONE", (dispatcher, target, isRevert) -> ((EditorActivity) target).enableMenu());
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
