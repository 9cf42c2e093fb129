/*
 * Adds the twelve animated stickers to the sticker registry held in the editor's asset settings.
 * The one static method looks up the AssetConfig through the given provider and takes its
 * StickerAsset list. It then appends one entry per animation, pairing a string id with a path from
 * AnimatedStickerPaths and the NO_OPTIONS mode. No state is kept, so each call repeats all twelve
 * add calls.
 */
package app.assets;

import asset.StickerAsset;
import asset.StickerAsset.StickerOptionMode;
import app.stickers.AnimatedStickerPaths;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state.events.SettingsProvider;
import registry.AssetRegistry;

/**
 * Registers animated sticker assets.
 */
public final class AnimatedStickerRegistrar {

    /**
     * Register all animated sticker assets.
     */
    public static void registerAnimatedStickers(SettingsProvider settingsProvider) {
        // A null provider fails here with a NullPointerException before any sticker is added. The
        // list is fetched once and reused for every add below.
        AssetRegistry<StickerAsset> list =
                settingsProvider.getSettings(AssetConfig.class).getAssetList(StickerAsset.class);

        // Animated Sticker
        StickerOptionMode noOptions = StickerOptionMode.NO_OPTIONS;

        // Each id is imgly_sticker_animated_ plus the snake_case form of the path field, so
        // movieClap gives movie_clap and thumbsUp gives thumbs_up.
        list.add(new StickerAsset("imgly_sticker_animated_camera", AnimatedStickerPaths.camera, noOptions));
        list.add(new StickerAsset("imgly_sticker_animated_clouds", AnimatedStickerPaths.clouds, noOptions));
        list.add(new StickerAsset("imgly_sticker_animated_coffee", AnimatedStickerPaths.coffee, noOptions));
        list.add(new StickerAsset("imgly_sticker_animated_fire", AnimatedStickerPaths.fire, noOptions));
        list.add(new StickerAsset("imgly_sticker_animated_flower", AnimatedStickerPaths.flower, noOptions));
        list.add(new StickerAsset("imgly_sticker_animated_gift", AnimatedStickerPaths.gift, noOptions));
        list.add(new StickerAsset("imgly_sticker_animated_heart", AnimatedStickerPaths.heart, noOptions));
        list.add(new StickerAsset("imgly_sticker_animated_movie_clap", AnimatedStickerPaths.movieClap, noOptions));
        list.add(new StickerAsset("imgly_sticker_animated_rainbow", AnimatedStickerPaths.rainbow, noOptions));
        list.add(new StickerAsset("imgly_sticker_animated_stars", AnimatedStickerPaths.stars, noOptions));
        list.add(new StickerAsset("imgly_sticker_animated_sun", AnimatedStickerPaths.sun, noOptions));
        list.add(new StickerAsset("imgly_sticker_animated_thumbs_up", AnimatedStickerPaths.thumbsUp, noOptions));
    }
}
