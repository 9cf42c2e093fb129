package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.backend.layer.g0_2;
import ly.img.android.pesdk.backend.layer.r_2;

/**
 * Maps one backend layer class to its registry. Its map is public and mutable.
 */
public class GraphicLayerFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(g0_2.class, new r_2());
    }
}
