/*
 * Exposes sixteen drawable resource ids as constants, each pointing at the drawable with the
 * matching name.
 */
package commonres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Icons {
    /**
     * This cropReset is a drawable; cropres.Ids.cropReset is a string under the same name.
     */
    public static final int cropReset = R.drawable.imgly_icon_crop_reset;
    public static final int fallback = R.drawable.imgly_icon_fallback;
    /**
     * Mode item icons come under two naming styles, iconModeItemN and modeItemN; the number in
     * each constant name matches its drawable's.
     */
    public static final int iconModeItem1 = R.drawable.imgly_icon_mode_item_1;
    public static final int iconModeItem6 = R.drawable.imgly_icon_mode_item_6;
    public static final int iconModeItem7 = R.drawable.imgly_icon_mode_item_7;
    public static final int iconModeItem10 = R.drawable.imgly_icon_mode_item_10;
    public static final int modeItem2 = R.drawable.imgly_icon_mode_item_2;
    public static final int modeItem5 = R.drawable.imgly_icon_mode_item_5;
    /**
     * Each pair has a first and a second drawable under separate constants.
     */
    public static final int pair3First = R.drawable.imgly_icon_pair_3_first;
    public static final int pair3Second = R.drawable.imgly_icon_pair_3_second;
    public static final int pair4First = R.drawable.imgly_icon_pair_4_first;
    public static final int pair4Second = R.drawable.imgly_icon_pair_4_second;
    /**
     * Static item icons, numbered like their drawables.
     */
    public static final int staticItem6 = R.drawable.imgly_icon_static_item_6;
    public static final int staticItem7 = R.drawable.imgly_icon_static_item_7;
    public static final int staticItem8 = R.drawable.imgly_icon_static_item_8;
    public static final int staticItem13 = R.drawable.imgly_icon_static_item_13;
}
