/*
 * Non-selectable option item whose colour and icon resources are looked up from its id in two
 * switch tables. getModeColor is public and also supplies colours to IconModeItem, while
 * getModeIconRes stays private. The thumbnail is reported as static, and the sized overload
 * ignores its size and defers to the no-argument one. No fields are added, so parcelling is left
 * to OptionItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Option item whose color and icon come from an id between 0 and 14, or 16.
 */
public class StaticIconItem extends OptionItem {

    /**
     * This will set an icon with id as appearance
     */
    public StaticIconItem(int id) {
        // Ids other than 0 to 14 and 16 throw from getModeColor.
        super(id, getModeColor(id), ImageSource.create(getModeIconRes(id)));
    }

    public static final Creator<StaticIconItem> CREATOR =
            new Creator<StaticIconItem>() {
                @Override
                public StaticIconItem createFromParcel(Parcel source) {
                    return new StaticIconItem(source);
                }

                @Override
                public StaticIconItem[] newArray(int size) {
                    return new StaticIconItem[size];
                }
            };

    /**
     * @param mode the mode of the item
     * @return one of the color resources
     */
    public static int getModeColor(int mode) {
        // Ids 11 and 12 take the shared commonres colours; 15, negatives and anything above 16
        // fall to the default and throw.
        switch (mode) {
            case 0:
                return optionres.Colors.mode0;
            case 1:
                return optionres.Colors.mode1;
            case 2:
                return optionres.Colors.mode2;
            case 3:
                return optionres.Colors.mode3;
            case 4:
                return optionres.Colors.mode4;
            case 5:
                return optionres.Colors.mode5;
            case 6:
                return optionres.Colors.mode6;
            case 7:
                return optionres.Colors.mode7;
            case 8:
                return optionres.Colors.mode8;
            case 9:
                return optionres.Colors.mode9;
            case 10:
                return optionres.Colors.mode10;
            case 11:
                return commonres.Colors.mode3;
            case 12:
                return commonres.Colors.mode4;
            case 13:
                return optionres.Colors.mode13;
            case 14:
                return optionres.Colors.mode14;
            case 16:
                return optionres.Colors.mode16;
            default:
                // Thrown without a message, so a bad id shows up only as the stack trace.
                throw new RuntimeException();
        }
    }

    /**
     * @param mode the mode of the item
     * @return the icon resource for specified {@param mode}
     */
    private static int getModeIconRes(int mode) {
        // Only 2, 6, 7, 8, 9 and 13 have icons here; id 9 shares commonres.Icons.modeItem2 with
        // IconModeItem.
        switch (mode) {
            case 2: {
                return optionres.Icons.mode2;
            }
            case 13: {
                return commonres.Icons.staticItem13;
            }
            case 6: {
                return commonres.Icons.staticItem6;
            }
            case 7: {
                return commonres.Icons.staticItem7;
            }
            case 9: {
                return commonres.Icons.modeItem2;
            }
            case 8: {
                return commonres.Icons.staticItem8;
            }
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            // Includes 10 to 12, 14 and 16, which pass the colour check but get 0 here.
            default: {
                // No icon for all other modes
                return 0;
            }
        }
    }

    @Override
    public boolean isSelectable() {
        // AlignItem and PairedImageItem inherit this false, since neither overrides it.
        return false;
    }

    @Override
    public boolean hasStaticThumbnail() {
        // AlignItem, PairedImageItem and ToggleImageItem-style items override this to false
        // because their bitmaps depend on changing state.
        return true;
    }

    @Override
    public int getLayout() {
        return commonres.Layouts.staticOption;
    }

    @Override
    public Bitmap getThumbnailBitmap(int size) {
        // Size is ignored; the result is whatever the inherited no-argument overload returns.
        return getThumbnailBitmap();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected StaticIconItem(Parcel in) {
        super(in);
    }
}
