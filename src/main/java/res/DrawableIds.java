/*
 * Three int constants holding generated R.drawable ids.
 */
package res;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class DrawableIds {
    public static final int expandButtonBackground = R.drawable.imgly_expand_button_background;
    public static final int shutterButtonBackground = R.drawable.imgly_shutter_button_background;
    /**
     * Despite its name, iconSize holds a drawable id, not a size value.
     */
    public static final int iconSize = R.drawable.imgly_icon_size;
}
