package designres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Colors {
    public static final int mode0 = R.string.imgly_mode_0;
    public static final int mode1 = R.string.imgly_mode_1;
    public static final int mode2 = R.string.imgly_mode_2;
    public static final int mode5 = R.string.imgly_mode_5;
}
