/*
 * Drawable ids for editor buttons. Four drawables appear under two names each, and both fields of
 * a pair hold the same id.
 */
package resources;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ButtonIcons {
    public static final int iconDelete = R.drawable.imgly_icon_delete;
    /**
     * Same id as iconDelete.
     */
    public static final int DELETE = R.drawable.imgly_icon_delete;
    public static final int iconPlayPauseOption = R.drawable.imgly_icon_play_pause;
    /**
     * Same id as iconPlayPauseOption.
     */
    public static final int PLAY_PAUSE = R.drawable.imgly_icon_play_pause;
    public static final int iconDrawMode = R.drawable.imgly_icon_draw_mode;
    public static final int iconEraseMode = R.drawable.imgly_icon_erase_mode;
    public static final int iconHardness = R.drawable.imgly_icon_hardness;
    /**
     * Same id as iconHardness.
     */
    public static final int HARDNESS = R.drawable.imgly_icon_hardness;
    public static final int iconToFront = R.drawable.imgly_icon_to_front;
    /**
     * Same id as iconToFront.
     */
    public static final int BRING_TO_FRONT = R.drawable.imgly_icon_to_front;
    /**
     * Frame options start at 3; options 1 and 2 have no fields.
     */
    public static final int iconFrameOption3 = R.drawable.imgly_icon_frame_option_3;
    public static final int iconFrameOption4 = R.drawable.imgly_icon_frame_option_4;
    public static final int iconFrameOption5 = R.drawable.imgly_icon_frame_option_5;
    /**
     * check and done are separate drawables, so they cannot stand in for each other.
     */
    public static final int check = R.drawable.imgly_icon_check;
    public static final int done = R.drawable.imgly_icon_done;
    public static final int cancel = R.drawable.imgly_icon_cancel;
    public static final int UNDO = R.drawable.imgly_icon_undo;
    public static final int REDO = R.drawable.imgly_icon_redo;
    /**
     * V holds the slider thumb drawable's id.
     */
    public static final int V = R.drawable.imgly_slider_thumb;
    public static final int colorFillBase = R.drawable.imgly_color_fill_base;
    public static final int colorFillOverlay = R.drawable.imgly_color_fill_overlay;
}
