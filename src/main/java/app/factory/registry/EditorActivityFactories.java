/*
 * Pairs the editor activity class and the menu tool panel class with their matching calls objects,
 * each acting as the ActionRegistry for that class; both entries are put when the class first
 * initializes.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.EditorActivityCalls;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolPanelCalls;

public class EditorActivityFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(EditorActivity.class, new EditorActivityCalls());
        factories.put(MenuToolPanel.class, new MenuToolPanelCalls());
    }
}
