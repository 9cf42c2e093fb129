/*
 * Maps the adjust, clarity and sharpness Rox operation classes to the hooks object that serves
 * each as its ActionRegistry. The static block fills the map once, when the class is first
 * initialized.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;
import ly.img.android.pesdk.backend.operator.rox.AdjustOperationHooks;
import ly.img.android.pesdk.backend.operator.rox.SharpnessOperationHooks;
import ly.img.android.pesdk.backend.operator.rox.ClarityOperationHooks;

public class AdjustmentOperatorFactories {
    /**
     * Keys are exact Class objects, so a lookup with a subclass's class returns null unless that
     * subclass is put here too.
     */
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(RoxAdjustOperation.class, new AdjustOperationHooks());
        factories.put(RoxClarityOperation.class, new ClarityOperationHooks());
        factories.put(RoxSharpnessOperation.class, new SharpnessOperationHooks());
    }
}
