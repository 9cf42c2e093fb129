/*
 * Drawable resource ids as static fields; mode2 here is a drawable, unlike the string
 * Colors.mode2.
 */
package optionres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Icons {
    public static final int alignCenter = R.drawable.imgly_icon_align_center;
    public static final int alignLeft = R.drawable.imgly_icon_align_left;
    public static final int alignRight = R.drawable.imgly_icon_align_right;
    public static final int mode2 = R.drawable.imgly_icon_option_mode_2;
}
