package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.backend.layer.e0_2;
import ly.img.android.pesdk.backend.layer.j_2;

/**
 * Maps one backend layer class to its registry. Its map is public and mutable.
 */
public class BlendLayerFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(e0_2.class, new j_2());
    }
}
