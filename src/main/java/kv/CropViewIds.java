/*
 * Copies four generated R.id values into constants; each names the same view as the R field it is
 * set from.
 */
package kv;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class CropViewIds {
    public static final int contentHolder = R.id.contentHolder;
    public static final int image = R.id.image;
    public static final int textView = R.id.textView;
    public static final int iconView = R.id.iconView;
}
