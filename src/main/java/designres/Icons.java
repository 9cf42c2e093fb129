package designres;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class Icons {
    public static final int mode0 = R.drawable.imgly_icon_design_mode_0;
    public static final int mode0Selected = R.drawable.imgly_icon_design_mode_0_selected;
}
