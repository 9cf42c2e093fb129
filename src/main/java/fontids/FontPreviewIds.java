package fontids;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class FontPreviewIds {
    public static final int contentId = R.id.contentId;
    public static final int labelId = R.id.labelId;
    public static final int textId = R.id.textId;
}
