/*
 * Exposes two mode string resource ids as constants.
 */
package commonres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Colors {
    public static final int mode3 = R.string.imgly_mode_3;
    public static final int mode4 = R.string.imgly_mode_4;
}
