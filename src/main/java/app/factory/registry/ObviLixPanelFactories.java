/*
 * Registers an ObviLixPanelCalls instance as the ActionRegistry for the ObviLixOptionToolPanel
 * class, filling the one-entry map at class initialization.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.ui.panels.ObviLixOptionToolPanel;
import ly.img.android.pesdk.ui.panels.ObviLixPanelCalls;

public class ObviLixPanelFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(ObviLixOptionToolPanel.class, new ObviLixPanelCalls());
    }
}
