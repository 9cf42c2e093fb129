/*
 * Aliases a theme attribute id, which callers resolve against a theme to get the colour.
 */
package license;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ThemeAttrs {
    public static final int backgroundColorAttr = R.attr.imglyBackgroundColor;
}
