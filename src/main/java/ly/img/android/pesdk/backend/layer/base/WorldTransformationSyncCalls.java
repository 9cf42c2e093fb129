/*
 * Registry that forwards the EditorShowState.TRANSFORMATION event to a TransformAwareLayer on the
 * dispatching thread itself, through the synchronous map. The init handler performs the same sync,
 * but only if the dispatcher already has that event. Both paths end in syncTransformFromState,
 * which copies the canvas matrix and redraws.
 */
package ly.img.android.pesdk.backend.layer.base;

import java.util.HashMap;
import java.util.Map;

import events.ActionDispatcher;
import events.ActionRegistry;
import ly.img.android.pesdk.backend.model.state.EditorShowState;

public class WorldTransformationSyncCalls implements ActionRegistry {
    /**
     * Only the synchronous map is filled; the main-thread and worker maps stay empty.
     */
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<String, EventHandler>();
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<String, EventHandler>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<String, EventHandler>();
    private static EventHandler initCall;

    static {
        synchronyCalls.put("EditorShowState.TRANSFORMATION",
            (dispatcher, layer, forced) -> notifyTransformation(dispatcher, layer, forced));

        initCall = (dispatcher, layer, forced) -> notifyTransformationIfChanged(dispatcher, layer, forced);
    }

    private static void notifyTransformation(ActionDispatcher dispatcher, Object target, boolean forced) {
        // Targets must be TransformAwareLayer instances; any other type fails the cast.
        TransformAwareLayer layer = (TransformAwareLayer) target;
        layer.syncTransformFromState(dispatcher.getStateModel(EditorShowState.class));
    }

    private static void notifyTransformationIfChanged(ActionDispatcher dispatcher, Object target, boolean forced) {
        TransformAwareLayer layer = (TransformAwareLayer) target;
        // Without this check the init call would sync even when no transformation event is
        // present.
        if (dispatcher.hasEvent("EditorShowState.TRANSFORMATION")) {
            layer.syncTransformFromState(dispatcher.getStateModel(EditorShowState.class));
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
