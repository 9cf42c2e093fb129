/*
 * Exposes the brush tool panel layout as one constant.
 */
package uibrush;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class PanelLayouts {
    public static final int panel_tool_brush = R.layout.imgly_panel_brush;
}
