/*
 * Exposes the view ids of the expand view, option list, sheet, text editor and toolbar as
 * constants.
 */
package textres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class TextIds {
    public static final int expandView = R.id.expandView;
    public static final int optionListView = R.id.optionListView;
    public static final int sheetView = R.id.sheetView;
    public static final int textEditor = R.id.textEditor;
    public static final int toolbarView = R.id.toolbarView;
}
