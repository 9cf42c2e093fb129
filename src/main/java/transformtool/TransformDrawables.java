/*
 * Exposes the left and right rotation icons as two drawable constants.
 */
package transformtool;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class TransformDrawables {
    public static final int IMAGE_ROTATE_LEFT = R.drawable.imgly_icon_rotate_left;
    public static final int IMAGE_ROTATE_RIGHT = R.drawable.imgly_icon_rotate_right;
}
