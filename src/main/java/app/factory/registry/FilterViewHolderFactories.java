/*
 * Maps the ImageFilterViewHolder class to a g_2 instance as its ActionRegistry, in a single entry
 * built at class initialization.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;
import ly.img.android.pesdk.ui.viewholder.g_2;

public class FilterViewHolderFactories {
    public static HashMap<Class<?>, ActionRegistry>
            factories = new HashMap<>();
    static {
        factories.put(ImageFilterViewHolder.class, new g_2());
    }
}
