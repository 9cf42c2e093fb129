/*
 * Gives one layout id from R a shorter constant name.
 */
package adjustmentres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class AdjustmentLayouts {
    public static final int adjustment_panel = R.layout.imgly_panel_adjustment;
}
