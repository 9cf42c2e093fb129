/*
 * Exposes the view ids for the content view, edit text, recycler view, toolbar and option list as
 * constants.
 */
package textdesignres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ObviLixIds {
    public static final int contentView = R.id.contentView;
    public static final int editText = R.id.editText;
    public static final int recyclerView = R.id.recyclerView;
    public static final int toolbarView = R.id.toolbarView;
    public static final int optionList = R.id.optionList;
}
