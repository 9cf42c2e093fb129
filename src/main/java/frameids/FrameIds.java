package frameids;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class FrameIds {
    public static final int contentId = R.id.contentId;
    public static final int imageId = R.id.imageId;
    public static final int labelId = R.id.labelId;
    public static final int frameOptionLabel3 = R.string.imgly_frame_option_3;
    public static final int frameOptionLabel4 = R.string.imgly_frame_option_4;
    public static final int frameOptionLabel5 = R.string.imgly_frame_option_5;
    public static final int toFrontLabel = R.string.imgly_to_front;
}
