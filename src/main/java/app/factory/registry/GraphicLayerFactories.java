/*
 * Holds one entry binding the TextLayerRenderer class to a FlipTransformCallbacks instance as its
 * ActionRegistry, added by the static block on class initialization.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.backend.layer.TextLayerRenderer;
import ly.img.android.pesdk.backend.layer.FlipTransformCallbacks;

public class GraphicLayerFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(TextLayerRenderer.class, new FlipTransformCallbacks());
    }
}
