/*
 * Exposes the transform tool panel layout as one constant.
 */
package transformtool;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class TransformLayouts {
    public static final int toolPanel = R.layout.imgly_panel_transform;
}
