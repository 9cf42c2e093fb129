/*
 * Registry that tells an action dispatcher how to forward the EditorShowState.TRANSFORMATION event
 * to a GlLayerBase target. The event is registered only in the main-thread map, so
 * onWorldTransformationChanged is delivered there. The init handler checks whether the dispatcher
 * already has the event and, if so, posts the same notification to the main thread. The maps and
 * init handler are static, so every instance hands out the same objects.
 */
package ly.img.android.pesdk.backend.layer.base;

import java.util.HashMap;
import java.util.Map;

import events.ActionDispatcher;
import events.ActionRegistry;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class WorldTransformationMainThreadCalls implements ActionRegistry {
    /**
     * The synchronous and worker maps stay empty, so this registry adds nothing for those dispatch
     * paths.
     */
    private static final HashMap<String, EventHandler> synchronyCalls = new HashMap<String, EventHandler>();
    private static final HashMap<String, EventHandler> mainThreadCalls = new HashMap<String, EventHandler>();
    private static final HashMap<String, EventHandler> workerThreadCalls = new HashMap<String, EventHandler>();
    private static EventHandler initCall;

    static {
        mainThreadCalls.put("EditorShowState.TRANSFORMATION",
            (dispatcher, layer, forced) -> notifyTransformation(dispatcher, layer, forced));

        initCall = (dispatcher, layer, forced) -> notifyTransformationOnMainThread(dispatcher, layer, forced);
    }

    private static void notifyTransformation(ActionDispatcher dispatcher,
                                             Object target,
                                             boolean forced) {
        // The cast throws ClassCastException for any target that is not a GlLayerBase.
        GlLayerBase layer = (GlLayerBase) target;
        layer.onWorldTransformationChanged(dispatcher.getStateModel(EditorShowState.class));
    }

    private static void notifyTransformationOnMainThread(ActionDispatcher dispatcher,
                                                         Object target,
                                                         boolean forced) {
        GlLayerBase layer = (GlLayerBase) target;
        if (dispatcher.hasEvent("EditorShowState.TRANSFORMATION")) {
            // The runnable captures layer and dispatcher and reads the state model only when it
            // runs, not when it is posted.
            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    layer.onWorldTransformationChanged(dispatcher.getStateModel(EditorShowState.class));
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
