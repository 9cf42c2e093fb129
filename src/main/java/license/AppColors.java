/*
 * Copies the crop overlay's corner and line colour resource ids into named constants.
 */
package license;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class AppColors {
    public static final int cornerColorRes = R.color.imgly_crop_corner;
    public static final int lineColorRes = R.color.imgly_crop_line;
}
