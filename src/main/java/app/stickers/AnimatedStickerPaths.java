/*
 * Gives the drawable resource ids of the twelve animated stickers, under the field names that
 * AnimatedStickerNames uses for their titles.
 */
package app.stickers;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class AnimatedStickerPaths {
    /**
     * Same order and names as the sticker fields of AnimatedStickerNames. There is no entry for
     * the category, whose string has no image.
     */
    public static final int camera = R.drawable.imgly_sticker_animated_camera;
    public static final int clouds = R.drawable.imgly_sticker_animated_clouds;
    public static final int coffee = R.drawable.imgly_sticker_animated_coffee;
    public static final int fire = R.drawable.imgly_sticker_animated_fire;
    public static final int flower = R.drawable.imgly_sticker_animated_flower;
    public static final int gift = R.drawable.imgly_sticker_animated_gift;
    public static final int heart = R.drawable.imgly_sticker_animated_heart;
    public static final int movieClap = R.drawable.imgly_sticker_animated_movie_clap;
    public static final int rainbow = R.drawable.imgly_sticker_animated_rainbow;
    public static final int stars = R.drawable.imgly_sticker_animated_stars;
    public static final int sun = R.drawable.imgly_sticker_animated_sun;
    public static final int thumbsUp = R.drawable.imgly_sticker_animated_thumbs_up;
}
