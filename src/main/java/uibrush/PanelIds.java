/*
 * Exposes the view ids for the preview, the preview popup, the quick option list, the seek slider
 * and the tools list.
 */
package uibrush;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class PanelIds {
    public static final int brush_preview = R.id.brush_preview;
    public static final int preview_popup = R.id.preview_popup;
    public static final int quick_options_list = R.id.quick_options_list;
    public static final int seek_slider = R.id.seek_slider;
    public static final int imgly_tools_list = R.id.imgly_tools_list;
}
