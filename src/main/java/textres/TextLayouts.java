/*
 * Exposes the text input panel layout as text and the font option panel as textFontOption.
 */
package textres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class TextLayouts {
    public static final int textFontOption = R.layout.imgly_panel_text_font;
    public static final int text = R.layout.imgly_panel_text_input;
}
