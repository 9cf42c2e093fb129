/*
 * Gives the animated sticker category and twelve sticker titles as string resource ids. Each title
 * field shares its name with a drawable field in AnimatedStickerPaths.
 */
package app.stickers;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class AnimatedStickerNames {
    /**
     * The category title, the one field here with no drawable counterpart in AnimatedStickerPaths.
     */
    public static final int category = R.string.imgly_sticker_category_name_animated;
    /**
     * Each sticker field below has a same-named field in AnimatedStickerPaths. Adding a sticker
     * means adding a constant to both classes.
     */
    public static final int camera = R.string.imgly_sticker_name_animated_camera;
    public static final int clouds = R.string.imgly_sticker_name_animated_clouds;
    public static final int coffee = R.string.imgly_sticker_name_animated_coffee;
    public static final int fire = R.string.imgly_sticker_name_animated_fire;
    public static final int flower = R.string.imgly_sticker_name_animated_flower;
    public static final int gift = R.string.imgly_sticker_name_animated_gift;
    public static final int heart = R.string.imgly_sticker_name_animated_heart;
    public static final int movieClap = R.string.imgly_sticker_name_animated_movie_clap;
    public static final int rainbow = R.string.imgly_sticker_name_animated_rainbow;
    public static final int stars = R.string.imgly_sticker_name_animated_stars;
    public static final int sun = R.string.imgly_sticker_name_animated_sun;
    public static final int thumbsUp = R.string.imgly_sticker_name_animated_thumbs_up;
}
