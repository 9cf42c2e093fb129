/*
 * Routes the pipette color event to a ColorOptionToolPanel. When the ColorPipetteState color
 * changes, the panel's setPipetteColor is called in one of two ways. The mainThreadCalls entry
 * calls it directly; initCall checks the dispatcher's changed flag and posts the same call to the
 * main thread. No entries are added to the synchronous or worker maps.
 */
package ly.img.android.pesdk.ui.panels;

import events.ActionDispatcher;
import events.ActionRegistry;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * This class collet all callbacks and calls of {@link ColorOptionToolPanel}
 */
public class ColorOptionPanelCalls implements ActionRegistry {

    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();

    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();

    static {
        mainThreadCalls.put("ColorPipetteState.COLOR", (dispatcher, target, dataChanged) -> onPipetteColorChanged(dispatcher, (ColorOptionToolPanel) target, dataChanged));
    }

    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();

    /**
     * Handler returned by getInitCall. It does not read dataChanged and acts only on what
     * dispatcher.isChanged reports for the pipette color.
     */
    private static EventHandler initCall = (dispatcher, target, dataChanged) -> dispatchMainThread(dispatcher, (ColorOptionToolPanel) target, dataChanged);

    /**
     * Updates the pipette color of the panel whenever the pipette color state is changed.
     */
    private static void onPipetteColorChanged(ActionDispatcher dispatcher, ColorOptionToolPanel target, boolean dataChanged) {
        target.setPipetteColor();
    }

    /**
     * Wraps the update in runOnMainThread so the panel is touched on the main thread, whatever
     * thread runs initCall. Nothing happens when the color flag is not set.
     */
    private static void dispatchMainThread(ActionDispatcher dispatcher, ColorOptionToolPanel panel, boolean dataChanged) {
        if (dispatcher.isChanged("ColorPipetteState.COLOR")) {
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    panel.setPipetteColor();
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
