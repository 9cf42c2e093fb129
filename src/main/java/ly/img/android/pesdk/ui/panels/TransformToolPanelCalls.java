/*
 * Maps event names to handlers that run on the main thread against a TransformToolPanel. The
 * synchronous and worker-thread tables stay empty, and the init call does nothing. All four are
 * static and filled once when the class loads, so every instance hands out the same maps.
 */
package ly.img.android.pesdk.ui.panels;

import java.util.HashMap;
import java.util.Map;

import events.ActionRegistry;

/** Calls table of {@link TransformToolPanel}: the slider follows the rotation, the list the aspect. */
public class TransformToolPanelCalls implements ActionRegistry {
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();
    private static final EventHandler initCall = (dispatcher, target, isRevert) -> { };

    static {
        // Three keys share this one handler, so a change to the rotation, the orientation offset
        // or the horizontal flip each triggers one updateSlider call. Every handler ignores
        // dispatcher and isRevert and casts target to TransformToolPanel, so the table must only
        // be used with that panel type.
        EventHandler updateSlider = (dispatcher, target, isRevert) -> ((TransformToolPanel) target).updateSlider();
        mainThreadCalls.put("TransformSettings.ROTATION", updateSlider);
        mainThreadCalls.put("TransformSettings.ORIENTATION_OFFSET", updateSlider);
        mainThreadCalls.put("TransformSettings.HORIZONTAL_FLIP", updateSlider);
        mainThreadCalls.put("TransformSettings.ASPECT", (dispatcher, target, isRevert) -> ((TransformToolPanel) target).scrollToSelectedItem());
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
