/*
 * Holds int resource identifiers as compile-time constants: four fixed literals and one read from
 * the app's generated drawable resource class.
 */
package app.resources;

public final class ResourceIds {
    public static final int firstResId = 2131230854;
    public static final int secondResId = 2131230855;
    public static final int thirdResId = 2131230923;
    public static final int fourthResId = 2131231231;
    public static final int itemGroupDefaultIcon = com.ralnoto.veve.R.drawable.imgly_icon_item_group;
}
