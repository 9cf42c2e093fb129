package designres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Layouts {
    public static final int obviLix = R.layout.imgly_list_item_option;
    public static final int smallColor = R.layout.imgly_list_item_color;
}
