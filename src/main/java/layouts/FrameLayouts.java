/*
 * Holds the frame tool panel's layout resource id under a shorter name.
 */
package layouts;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class FrameLayouts {
    public static final int frameToolPanel = R.layout.imgly_panel_frame;
}
