/*
 * Registers twenty shape stickers (badges, arrows and sprays) into the sticker registry in
 * AssetConfig. The list is the same kind used by the emoticon and animated registrars, fetched
 * with the StickerAsset.class key. Unlike those registrars, every entry here carries the
 * COLORIZED_STICKER mode instead of NO_OPTIONS. Each id pairs with a ShapeStickerPaths field of
 * matching name, so badge_01 loads badge01.
 */
package app.assets;

import asset.StickerAsset;
import asset.StickerAsset.StickerOptionMode;
import shapes.ShapeStickerPaths;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state.events.SettingsProvider;
import registry.AssetRegistry;

/**
 * Registers shape sticker assets.
 */
public final class ShapeStickerRegistrar {

    /**
     * Register all shape sticker assets.
     */
    public static void registerShapeStickers(SettingsProvider settingsProvider) {
        // A null provider throws a NullPointerException here. The list is fetched once and used
        // for all twenty adds.
        AssetRegistry<StickerAsset> list =
                settingsProvider.getSettings(AssetConfig.class).getAssetList(StickerAsset.class);

        // Shape Sticker
        StickerOptionMode colorized = StickerOptionMode.COLORIZED_STICKER;
        // The mode passed here is COLORIZED_STICKER, and the same value goes to every shape below.
        // The number in each id is the number in its path field, so badge_36 reads
        // ShapeStickerPaths.badge36.
        list.add(new StickerAsset("imgly_sticker_shapes_badge_01", ShapeStickerPaths.badge01, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_badge_04", ShapeStickerPaths.badge04, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_badge_12", ShapeStickerPaths.badge12, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_badge_06", ShapeStickerPaths.badge06, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_badge_13", ShapeStickerPaths.badge13, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_badge_36", ShapeStickerPaths.badge36, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_badge_08", ShapeStickerPaths.badge08, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_badge_11", ShapeStickerPaths.badge11, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_badge_35", ShapeStickerPaths.badge35, colorized));
        // Badge numbers are added in a fixed, unsorted order (01, 04, 12, 06, 13, 36, ...), and
        // several numbers such as 02 or 05 do not appear. Renumbering or sorting would change the
        // sequence of adds.
        list.add(new StickerAsset("imgly_sticker_shapes_badge_28", ShapeStickerPaths.badge28, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_badge_32", ShapeStickerPaths.badge32, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_badge_15", ShapeStickerPaths.badge15, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_badge_20", ShapeStickerPaths.badge20, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_badge_18", ShapeStickerPaths.badge18, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_badge_19", ShapeStickerPaths.badge19, colorized));
        // After the fifteen badges come two arrows and three sprays. The sprays are added as 01,
        // 04, 03.
        list.add(new StickerAsset("imgly_sticker_shapes_arrow_02", ShapeStickerPaths.arrow02, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_arrow_03", ShapeStickerPaths.arrow03, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_spray_01", ShapeStickerPaths.spray01, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_spray_04", ShapeStickerPaths.spray04, colorized));
        list.add(new StickerAsset("imgly_sticker_shapes_spray_03", ShapeStickerPaths.spray03, colorized));
    }
}
