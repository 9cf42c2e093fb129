/*
 * Registers a TextOptionPanelCalls instance under the TextOptionToolPanel class key as that
 * panel's ActionRegistry when the class is first initialized.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionPanelCalls;

public class TextOptionToolPanelFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(TextOptionToolPanel.class, new TextOptionPanelCalls());
    }
}
