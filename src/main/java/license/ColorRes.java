/*
 * Copies the editor's background colour resource id into a named constant.
 */
package license;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ColorRes {
    public static final int defaultBackgroundColor = R.color.imgly_background;
}
