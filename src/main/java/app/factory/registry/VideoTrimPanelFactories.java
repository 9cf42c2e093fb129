/*
 * Registers the video trim tool panel and its TrimSlider widget, mapping each class to its own
 * ActionRegistry: VideoTrimPanelCalls for the panel and TrimSliderHandler for the slider, both put
 * at class initialization.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import ly.img.android.pesdk.ui.panels.VideoTrimPanelCalls;
import ly.img.android.pesdk.ui.widgets.TrimSlider;
import ly.img.android.pesdk.ui.widgets.TrimSliderHandler;

public class VideoTrimPanelFactories {
    public static HashMap<Class<?>, ActionRegistry> factories = new HashMap<>();
    static {
        factories.put(VideoTrimToolPanel.class, new VideoTrimPanelCalls());
        factories.put(TrimSlider.class, new TrimSliderHandler());
    }
}
