package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;
import ly.img.android.pesdk.backend.operator.rox.c_2;
import ly.img.android.pesdk.backend.operator.rox.d0_2;
import ly.img.android.pesdk.backend.operator.rox.f_2;

/**
 * Registers the adjust, clarity and sharpness operations. Each one gets its own registry instance,
 * created during static initialization.
 */
public class AdjustmentOperatorFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(RoxAdjustOperation.class, new c_2());
        factories.put(RoxClarityOperation.class, new f_2());
        factories.put(RoxSharpnessOperation.class, new d0_2());
    }
}
