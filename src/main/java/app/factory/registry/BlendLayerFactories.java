/*
 * Registers a WorldTransformListener as the ActionRegistry for the ImageStickerLayer class; this
 * one-entry map is built when the class initializes.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.backend.layer.ImageStickerLayer;
import ly.img.android.pesdk.backend.layer.WorldTransformListener;

public class BlendLayerFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(ImageStickerLayer.class, new WorldTransformListener());
    }
}
