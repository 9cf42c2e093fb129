package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.a_2;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.v_2;

/**
 * Registers the editor activity and the menu panel. Both registries are created once, when this
 * class initializes.
 */
public class EditorActivityFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(EditorActivity.class, new a_2());
        factories.put(MenuToolPanel.class, new v_2());
    }
}
