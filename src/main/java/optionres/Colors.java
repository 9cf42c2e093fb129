/*
 * Exposes string resource ids as static fields; each modeN field holds imgly_mode_N, so a caller
 * picks a mode's string by field name.
 */
package optionres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Colors {
    /**
     * The ids are plain ints; a caller still needs a Context to turn one into text.
     */
    public static final int mode0 = R.string.imgly_mode_0;
    public static final int mode1 = R.string.imgly_mode_1;
    public static final int mode2 = R.string.imgly_mode_2;
    public static final int mode3 = R.string.imgly_mode_3;
    public static final int mode4 = R.string.imgly_mode_4;
    public static final int mode5 = R.string.imgly_mode_5;
    public static final int mode6 = R.string.imgly_mode_6;
    public static final int mode7 = R.string.imgly_mode_7;
    public static final int mode8 = R.string.imgly_mode_8;
    public static final int mode9 = R.string.imgly_mode_9;
    public static final int mode10 = R.string.imgly_mode_10;
    public static final int mode13 = R.string.imgly_mode_13;
    public static final int mode14 = R.string.imgly_mode_14;
    public static final int mode16 = R.string.imgly_mode_16;
}
