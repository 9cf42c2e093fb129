/*
 * Registers the overlay assets: an empty NONE entry followed by six image overlays, each given a
 * blend mode and an intensity of 1.0F. The list comes from AssetConfig under the key
 * OverlayAsset.class.
 */
package app.assets;

import asset.OverlayAsset;
import blend.BlendMode;
import overlay.OverlayPaths;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state.events.SettingsProvider;
import registry.AssetRegistry;

/**
 * Registers overlay assets.
 */
public final class OverlayAssetRegistrar {

    /**
     * Register all overlay assets.
     */
    public static void registerOverlays(SettingsProvider settingsProvider) {
        AssetRegistry<OverlayAsset> list =
                settingsProvider.getSettings(AssetConfig.class).getAssetList(OverlayAsset.class);

        // NONE is added before any image overlay, so the empty choice comes first in the sequence.
        list.add(OverlayAsset.NONE);

        // Blend modes differ per overlay: golden uses LIGHTEN, lightleak1 SCREEN, rain and vintage
        // OVERLAY, mosaic and paper MULTIPLY. All six use 1.0F.
        list.add(new OverlayAsset("imgly_overlay_golden", OverlayPaths.golden, BlendMode.LIGHTEN, 1.0F));
        list.add(new OverlayAsset("imgly_overlay_lightleak1", OverlayPaths.lightLeak1, BlendMode.SCREEN, 1.0F));
        list.add(new OverlayAsset("imgly_overlay_rain", OverlayPaths.rain, BlendMode.OVERLAY, 1.0F));
        list.add(new OverlayAsset("imgly_overlay_mosaic", OverlayPaths.mosaic, BlendMode.MULTIPLY, 1.0F));
        list.add(new OverlayAsset("imgly_overlay_paper", OverlayPaths.paper, BlendMode.MULTIPLY, 1.0F));
        list.add(new OverlayAsset("imgly_overlay_vintage", OverlayPaths.vintage, BlendMode.OVERLAY, 1.0F));
    }
}
