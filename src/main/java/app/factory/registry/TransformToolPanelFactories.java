/*
 * Holds one entry mapping the TransformToolPanel class to a TransformToolPanelCalls instance as
 * its ActionRegistry, put by the static block on class initialization.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.ui.panels.TransformToolPanelCalls;

public class TransformToolPanelFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(TransformToolPanel.class, new TransformToolPanelCalls());
    }

}
