/*
 * Binds the CropLayer class to a CropAspectRotationListener, which acts as its ActionRegistry; the
 * static block adds this lone entry when the class initializes.
 */
package app.factory.registry;

import java.util.HashMap;

import events.ActionRegistry;
import ly.img.android.pesdk.backend.layer.CropLayer;
import ly.img.android.pesdk.backend.layer.CropAspectRotationListener;

public class ImageLayerFactories {
    public static HashMap<Class<?>, ActionRegistry>
            factories = new HashMap<>();
    static {
        factories.put(CropLayer.class, new CropAspectRotationListener());
    }
}
