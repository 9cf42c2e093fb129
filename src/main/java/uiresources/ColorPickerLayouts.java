/*
 * Exposes layout resources as constants: the colour picker with its dialog and overlay, the main
 * menu and colour panels, and the list items.
 */
package uiresources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ColorPickerLayouts {
    public static final int colorpicker_confirm_dialog = R.layout.imgly_confirm_dialog;
    public static final int colorpicker_info_overlay = R.layout.imgly_info_overlay;
    public static final int colorpicker_color_page_title = R.layout.imgly_list_item_page_title;
    public static final int l = R.layout.imgly_widget_progress;
    public static final int t = R.layout.imgly_widget_float_slider;
    public static final int mainMenuPanel = R.layout.imgly_panel_menu;
    public static final int colorPicker = R.layout.imgly_widget_color_picker;
    public static final int panel_tool_color = R.layout.imgly_panel_color;
    /**
     * The icon, thumbnail and toggle items name the same option layout, so editing that layout
     * changes all three.
     */
    public static final int iconItemLayout = R.layout.imgly_list_item_option;
    public static final int spaceItemLayout = R.layout.imgly_list_item_space;
    public static final int thumbnailItemLayout = R.layout.imgly_list_item_option;
    public static final int toggleItemLayout = R.layout.imgly_list_item_option;
}
