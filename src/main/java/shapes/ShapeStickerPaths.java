/*
 * Int constants holding drawable ids for shape stickers: fifteen badges, two arrows and three
 * sprays. The fields hold ids, not file paths.
 */
package shapes;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ShapeStickerPaths {
    /**
     * Badge numbers run from 01 to 36 with gaps and in no sorted order; only the numbers listed
     * have a field.
     */
    public static final int badge01 = R.drawable.imgly_sticker_shapes_badge_01;
    public static final int badge04 = R.drawable.imgly_sticker_shapes_badge_04;
    public static final int badge12 = R.drawable.imgly_sticker_shapes_badge_12;
    public static final int badge06 = R.drawable.imgly_sticker_shapes_badge_06;
    public static final int badge13 = R.drawable.imgly_sticker_shapes_badge_13;
    public static final int badge36 = R.drawable.imgly_sticker_shapes_badge_36;
    public static final int badge08 = R.drawable.imgly_sticker_shapes_badge_08;
    public static final int badge11 = R.drawable.imgly_sticker_shapes_badge_11;
    public static final int badge35 = R.drawable.imgly_sticker_shapes_badge_35;
    public static final int badge28 = R.drawable.imgly_sticker_shapes_badge_28;
    public static final int badge32 = R.drawable.imgly_sticker_shapes_badge_32;
    public static final int badge15 = R.drawable.imgly_sticker_shapes_badge_15;
    public static final int badge20 = R.drawable.imgly_sticker_shapes_badge_20;
    public static final int badge18 = R.drawable.imgly_sticker_shapes_badge_18;
    public static final int badge19 = R.drawable.imgly_sticker_shapes_badge_19;
    /**
     * Only arrows 02 and 03 exist; there is no arrow01 field.
     */
    public static final int arrow02 = R.drawable.imgly_sticker_shapes_arrow_02;
    public static final int arrow03 = R.drawable.imgly_sticker_shapes_arrow_03;
    /**
     * Sprays are declared as 01, 04, 03, and spray02 has no field.
     */
    public static final int spray01 = R.drawable.imgly_sticker_shapes_spray_01;
    public static final int spray04 = R.drawable.imgly_sticker_shapes_spray_04;
    public static final int spray03 = R.drawable.imgly_sticker_shapes_spray_03;
}
