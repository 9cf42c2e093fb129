package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.backend.layer.c0_2;
import ly.img.android.pesdk.backend.layer.g_2;

/**
 * Maps one backend layer class to its registry. Its map is public and mutable.
 */
public class ImageLayerFactories {
    public static HashMap<Class<?>, ActionRegistry>
            factories = new HashMap<>();
    static {
        factories.put(c0_2.class, new g_2());
    }
}
