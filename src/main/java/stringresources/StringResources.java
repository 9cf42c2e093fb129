/*
 * Exposes the string for the colour item's title as one constant.
 */
package stringresources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class StringResources {
    public static final int colorItemTitle = R.string.imgly_color;
}
