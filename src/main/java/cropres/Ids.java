/*
 * Crop string ids; cropReset shares its name with the drawable in commonres.Icons.
 */
package cropres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Ids {
    public static final int cropFree = R.string.imgly_crop_free;
    public static final int cropReset = R.string.imgly_crop_reset;
}
