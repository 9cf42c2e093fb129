/*
 * Exposes two color resource ids under names matching the resources.
 */
package colorpicker;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ColorIds {
    public static final int imgly_background_dark_transparent78 = R.color.imgly_background_dark_transparent78;
    public static final int imgly_text_color_dark = R.color.imgly_text_color_dark;
}
