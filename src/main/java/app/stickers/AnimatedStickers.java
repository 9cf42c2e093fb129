/*
 * Builds the animated sticker set. createAnimatedCategory wraps a freshly built list of twelve
 * sticker items in one category and uses the rainbow image as the category thumbnail. Each call
 * creates new item objects, so separate calls never share instances.
 */
package app.stickers;

import app.ui.support.DataSourceIdItemList;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.panels.item.CategoryItem;
import ly.img.android.pesdk.ui.panels.item.StickerItem;

public abstract class AnimatedStickers {

    public static CategoryItem createAnimatedCategory() {
        // The category identifier is fixed. The thumbnail uses the rainbow sticker's path, so the
        // category and that sticker point at the same image.
        return new CategoryItem(
                "imgly_sticker_category_animated",
                AnimatedStickerNames.category,
                ImageSource.create(AnimatedStickerPaths.rainbow),
                createAnimatedStickers());
    }

    public static DataSourceIdItemList<StickerItem> createAnimatedStickers() {
        // Items are added in a fixed order. Each identifier is the prefix imgly_sticker_animated_
        // followed by a snake_case form of the matching name field; for example, movieClap becomes
        // imgly_sticker_animated_movie_clap.
        DataSourceIdItemList<StickerItem> list = new DataSourceIdItemList<>();
        list.add(new StickerItem("imgly_sticker_animated_camera", AnimatedStickerNames.camera, ImageSource.create(AnimatedStickerPaths.camera)));
        list.add(new StickerItem("imgly_sticker_animated_clouds", AnimatedStickerNames.clouds, ImageSource.create(AnimatedStickerPaths.clouds)));
        list.add(new StickerItem("imgly_sticker_animated_coffee", AnimatedStickerNames.coffee, ImageSource.create(AnimatedStickerPaths.coffee)));
        list.add(new StickerItem("imgly_sticker_animated_fire", AnimatedStickerNames.fire, ImageSource.create(AnimatedStickerPaths.fire)));
        list.add(new StickerItem("imgly_sticker_animated_flower", AnimatedStickerNames.flower, ImageSource.create(AnimatedStickerPaths.flower)));
        list.add(new StickerItem("imgly_sticker_animated_gift", AnimatedStickerNames.gift, ImageSource.create(AnimatedStickerPaths.gift)));
        list.add(new StickerItem("imgly_sticker_animated_heart", AnimatedStickerNames.heart, ImageSource.create(AnimatedStickerPaths.heart)));
        list.add(new StickerItem("imgly_sticker_animated_movie_clap", AnimatedStickerNames.movieClap, ImageSource.create(AnimatedStickerPaths.movieClap)));
        list.add(new StickerItem("imgly_sticker_animated_rainbow", AnimatedStickerNames.rainbow, ImageSource.create(AnimatedStickerPaths.rainbow)));
        list.add(new StickerItem("imgly_sticker_animated_stars", AnimatedStickerNames.stars, ImageSource.create(AnimatedStickerPaths.stars)));
        list.add(new StickerItem("imgly_sticker_animated_sun", AnimatedStickerNames.sun, ImageSource.create(AnimatedStickerPaths.sun)));
        list.add(new StickerItem("imgly_sticker_animated_thumbs_up", AnimatedStickerNames.thumbsUp, ImageSource.create(AnimatedStickerPaths.thumbsUp)));
        // A new list is returned on each call, so changing it does not affect lists returned to
        // other callers.
        return list;
    }
}
