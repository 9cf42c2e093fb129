package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.backend.layer.f0_2;
import ly.img.android.pesdk.backend.layer.n_2;

/**
 * Maps one backend layer class to its registry. Its map is public and mutable.
 */
public class BackendLayerFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(f0_2.class, new n_2());
    }
}
