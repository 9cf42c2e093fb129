/*
 * Exposes generated R.id values as constants of one class. Each field holds the same id as the R
 * field it copies, so code using either name finds the same view. Renaming a field here changes no
 * layout.
 */
package itemids;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class ColorPickerIds {
    public static final int contentId = R.id.contentId;
    public static final int textId = R.id.textId;
    public static final int colorId = R.id.colorId;
    public static final int optionIconId = R.id.optionIconId;
    public static final int imageId = R.id.imageId;
    public static final int bottomBar = R.id.bottomBar;
    public static final int fontListView = R.id.fontListView;
    public static final int itemList = R.id.itemList;
    public static final int action_cancel = R.id.action_cancel;
    public static final int action_confirm = R.id.action_confirm;
    public static final int action_reset = R.id.action_reset;
    public static final int dlg_conf_message = R.id.dlg_conf_message;
    public static final int dlg_conf_title = R.id.dlg_conf_title;
    public static final int optionList = R.id.optionList;
    public static final int subOptionList = R.id.subOptionList;
    public static final int alphaView = R.id.alphaView;
    public static final int hueView = R.id.hueView;
    public static final int selectView = R.id.selectView;
    public static final int horizontalList = R.id.horizontalList;
    /**
     * option_list and optionList copy two distinct R.id entries, so they name different views.
     */
    public static final int option_list = R.id.option_list;
    public static final int color_picker = R.id.color_picker;
    public static final int k = R.id.imgly_expand_content;
    public static final int r = R.id.imgly_progress_label;
    public static final int u = R.id.imgly_float_slider_bar;
}
