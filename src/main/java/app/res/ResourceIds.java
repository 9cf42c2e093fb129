package app.res;

/**
 * Holds copies of the SDK's drawable ids, so code can refer to them without the SDK's R class.
 */
public final class ResourceIds {
    public static final int ITEM_ICON = ly.img.android.pesdk.ui.R.drawable.item_icon;
    public static final int ITEM_LABEL = ly.img.android.pesdk.ui.R.drawable.item_label;
}
