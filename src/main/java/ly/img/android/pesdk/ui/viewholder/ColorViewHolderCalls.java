/*
 * Maps two event names to main-thread handlers run against a ColorViewHolder: one for the
 * pipette's colour and one for its position. The synchronous and worker-thread tables stay empty,
 * and the init call does nothing. All tables are static, filled once when the class loads and
 * shared by every instance.
 */
package ly.img.android.pesdk.ui.viewholder;

import java.util.HashMap;
import java.util.Map;

import events.ActionRegistry;

/** Calls table of {@link ColorViewHolder}: the selected color item follows the color pipette. */
public class ColorViewHolderCalls implements ActionRegistry {
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<>();
    private static final EventHandler initCall = (dispatcher, target, isRevert) -> { };

    static {
        // Each handler ignores dispatcher and isRevert and casts target to ColorViewHolder, so the
        // table must only be used with that holder type.
        mainThreadCalls.put("ColorPipetteState.COLOR", (dispatcher, target, isRevert) -> ((ColorViewHolder) target).onColorValueChanged());
        mainThreadCalls.put("ColorPipetteState.POSITION", (dispatcher, target, isRevert) -> ((ColorViewHolder) target).onPositionChanged());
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
