/*
 * Exposes list item layout ids. option and staticOption share one layout, as do color and
 * adjustableColor.
 */
package commonres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Layouts {
    public static final int option = R.layout.imgly_list_item_option;
    public static final int staticOption = R.layout.imgly_list_item_option;
    public static final int color = R.layout.imgly_list_item_color;
    public static final int adjustableColor = R.layout.imgly_list_item_color;
}
