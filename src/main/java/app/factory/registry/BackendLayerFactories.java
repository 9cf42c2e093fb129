/*
 * Holds a single entry pairing the ObviLixSpriteLayer class with a FlipTransformListener, which
 * serves as its ActionRegistry; the map is filled at class initialization.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.backend.layer.ObviLixSpriteLayer;
import ly.img.android.pesdk.backend.layer.FlipTransformListener;

public class BackendLayerFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(ObviLixSpriteLayer.class, new FlipTransformListener());
    }
}
