/*
 * Exposes the ObviLix panel layout and its option panel layout as two constants.
 */
package textdesignres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ObviLixLayouts {
    public static final int obviLix = R.layout.imgly_panel_obvilix;
    public static final int obviLixOptionPanel = R.layout.imgly_panel_obvilix_option;
}
