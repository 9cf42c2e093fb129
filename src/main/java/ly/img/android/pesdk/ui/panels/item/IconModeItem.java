/*
 * Option item whose colour comes from StaticIconItem.getModeColor and whose icon comes from its
 * own id table. Ids 0, 1, 6, 7, 9 and 10 have dedicated icons, and every other id gets the
 * fallback icon. The colour lookup runs first in the super call, so an id it rejects throws before
 * any icon is chosen. The item uses the option layout and adds nothing to the parcel.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class IconModeItem extends OptionItem {


    /**
     * This will set an icon with id as appearance
     */
    public IconModeItem(final int id) {
        // Colors come from StaticIconItem, so ids other than 0 to 14 and 16 throw.
        super(id, StaticIconItem.getModeColor(id), ImageSource.create(getIconRes(id)));
    }

    protected static int getIconRes(int id) {
        // Id 0 reuses commonres.Icons.modeItem5 and id 9 reuses modeItem2; StaticIconItem also
        // maps id 9 to modeItem2.
        switch (id) {
            case 0:
                return commonres.Icons.modeItem5;
            case 1:
                return commonres.Icons.iconModeItem1;
            case 6:
                return commonres.Icons.iconModeItem6;
            case 7:
                return commonres.Icons.iconModeItem7;
            case 9:
                return commonres.Icons.modeItem2;
            case 10:
                return commonres.Icons.iconModeItem10;
            default:
                // Covers ids that pass the colour check but have no icon here, such as 2 or 14.
                return commonres.Icons.fallback;
        }
    }

    @Override
    public int getLayout() {
        return commonres.Layouts.option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected IconModeItem(Parcel in) {
        super(in);
    }

    public static final Creator<IconModeItem> CREATOR =
            new Creator<IconModeItem>() {
                @Override
                public IconModeItem createFromParcel(Parcel source) {
                    return new IconModeItem(source);
                }

                @Override
                public IconModeItem[] newArray(int size) {
                    return new IconModeItem[size];
                }
            };
}
