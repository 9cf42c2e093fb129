/*
 * Registers one AdjustmentPanelCalls instance as the ActionRegistry for the AdjustmentToolPanel
 * class, put once when the class is initialized.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.panels.AdjustmentPanelCalls;

public class AdjustmentPanelFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(AdjustmentToolPanel.class, new AdjustmentPanelCalls());
    }


}
