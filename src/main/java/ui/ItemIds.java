/*
 * Although the class is named for ids, these are strings: the titles for none, the quick option,
 * delete, hardness, size and bringing to front.
 */
package ui;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ItemIds {
    public static final int NONE = R.string.imgly_none;
    public static final int QUICK_OPTION = R.string.imgly_option;
    public static final int titleDelete = R.string.imgly_delete;
    public static final int titleHardness = R.string.imgly_hardness;
    public static final int titleSize = R.string.imgly_size;
    public static final int titleToFront = R.string.imgly_to_front;
}
