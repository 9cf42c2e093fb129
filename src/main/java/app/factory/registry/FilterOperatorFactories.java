/*
 * Registers filter handling on two paths: the GL preview filter operation maps to FilterStateCalls
 * and the Rox filter operation maps to FilterOperationHooks. A lookup by any other class,
 * including a subclass, returns null.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation;
import ly.img.android.pesdk.backend.operator.preview.FilterStateCalls;
import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation;
import ly.img.android.pesdk.backend.operator.rox.FilterOperationHooks;

public class FilterOperatorFactories {
    public static HashMap<Class<?>, ActionRegistry>
            factories = new HashMap<>();
    static {
        factories.put(GlFilterOperation.class, new FilterStateCalls());
        factories.put(RoxFilterOperation.class, new FilterOperationHooks());
    }
}
