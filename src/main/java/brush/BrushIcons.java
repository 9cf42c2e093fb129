/*
 * Exposes the brush size icon's drawable id as a constant.
 */
package brush;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class BrushIcons {
    public static final int SIZE = R.drawable.imgly_icon_size;
}
