/*
 * Maps the OverlayViewHolder class to a j_2 instance that serves as its ActionRegistry; the entry
 * is put once, at class initialization.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;
import ly.img.android.pesdk.ui.viewholder.j_2;

public class OverlayViewHolderFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(OverlayViewHolder.class, new j_2());
    }
}
