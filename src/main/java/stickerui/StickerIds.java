/*
 * Exposes the view ids for the custom sticker container, the expand view and the sticker list as
 * constants.
 */
package stickerui;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class StickerIds {
    public static final int customStickerContainer = R.id.customStickerContainer;
    public static final int expandView = R.id.expandView;
    public static final int stickerList = R.id.stickerList;
}
