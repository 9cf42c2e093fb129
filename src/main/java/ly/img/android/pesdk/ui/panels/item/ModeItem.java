package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Option item whose color and icon are chosen by a mode number from 0 to 5.
 */
public class ModeItem extends OptionItem {


    /**
     * @param mode create OptionItem with icon and color with id
     */
    public ModeItem(int mode) {
        // Any mode outside 0 to 5 throws from getModeColor, so this constructor accepts only
        // those.
        super(mode, getModeColor(mode), ImageSource.create(getModeIconRes(mode)));
    }

    /**
     * @param mode the mode of the item
     * @return one of the color resources
     */
    static int getModeColor(int mode) {
        switch (mode) {
            case 0:
                return designres.Colors.mode0;
            case 1:
                return designres.Colors.mode1;
            case 2:
                return designres.Colors.mode2;
            case 3:
                return commonres.Colors.mode3;
            case 4:
                return commonres.Colors.mode4;
            case 5:
                return designres.Colors.mode5;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * @param mode the mode of the item
     * @return the icon resource for specified {@param mode}
     */
    protected static int getModeIconRes(int mode) {
        switch (mode) {
            case 0:
                return designres.Icons.mode0;
            case 2: {
                return commonres.Icons.modeItem2;
            }
            case 5: {
                return commonres.Icons.modeItem5;
            }
            // Modes 1, 3 and 4 share the fallback icon with every unknown mode.
            case 1:
            case 3:
            case 4:
            default: {
                // Fallback icon for all other modes
                return commonres.Icons.fallback;
            }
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

    /**
     * No extra fields are added, so OptionItem's parcel format is kept.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ModeItem(Parcel in) {
      super(in);
    }


    public static final Creator<ModeItem> CREATOR =
            new Creator<ModeItem>() {
                @Override
                public ModeItem createFromParcel(Parcel source) {
                    return new ModeItem(source);
                }

                @Override
                public ModeItem[] newArray(int size) {
                    return new ModeItem[size];
                }
            };


}
