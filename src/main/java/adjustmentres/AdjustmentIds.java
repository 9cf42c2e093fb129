/*
 * Copies two view ids from the generated R class into constants of this class.
 */
package adjustmentres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class AdjustmentIds {
    public static final int imgly_quick_list = R.id.imgly_quick_list;
    public static final int imgly_seekSlider = R.id.imgly_seekSlider;
}
