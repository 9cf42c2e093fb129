/*
 * Exposes the sticker tool panel layout as one constant.
 */
package stickerui;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class StickerLayouts {
    public static final int stickerToolPanel = R.layout.imgly_panel_sticker;
}
