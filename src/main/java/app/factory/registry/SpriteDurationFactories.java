/*
 * Binds the SpriteDurationToolPanel class from the sprite duration UI package to a
 * SpriteDurationPanelEvents instance as its ActionRegistry, added in the static block at class
 * initialization.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationPanelEvents;

public class SpriteDurationFactories {

    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(SpriteDurationToolPanel.class, new SpriteDurationPanelEvents());
    }
}
