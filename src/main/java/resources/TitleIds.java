/*
 * String resource ids: one audio option title and sixteen colour labels.
 */
package resources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class TitleIds {
    public static final int titleAudioOption = R.string.imgly_audio_option;
    /**
     * The field and resource names differ here: colorAdjustable points at the custom colour
     * string.
     */
    public static final int colorAdjustable = R.string.imgly_color_custom;
    /**
     * Each remaining field maps to the string of the same colour name; colorLightBlue's resource
     * name has no separator.
     */
    public static final int colorWhite = R.string.imgly_color_white;
    public static final int colorGray = R.string.imgly_color_gray;
    public static final int colorBlack = R.string.imgly_color_black;
    public static final int colorLightBlue = R.string.imgly_color_lightblue;
    public static final int colorBlue = R.string.imgly_color_blue;
    public static final int colorPurple = R.string.imgly_color_purple;
    public static final int colorViolet = R.string.imgly_color_violet;
    public static final int colorPink = R.string.imgly_color_pink;
    public static final int colorRed = R.string.imgly_color_red;
    public static final int colorOrange = R.string.imgly_color_orange;
    public static final int colorGold = R.string.imgly_color_gold;
    public static final int colorYellow = R.string.imgly_color_yellow;
    public static final int colorLime = R.string.imgly_color_lime;
    public static final int colorGreen = R.string.imgly_color_green;
    public static final int colorAqua = R.string.imgly_color_aqua;
}
