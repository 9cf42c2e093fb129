/*
 * Fixed crop-reset entry with its own name, id and reset icon that is never selectable.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class CropResetItem extends CropItem {

    public static final Creator<CropResetItem> CREATOR =
            new Creator<CropResetItem>() {
                @Override
                public CropResetItem createFromParcel(Parcel source) {
                    return new CropResetItem(source);
                }

                @Override
                public CropResetItem[] newArray(int size) {
                    return new CropResetItem[size];
                }
            };

    public CropResetItem() {
        super("imgly_crop_reset", cropres.Ids.cropReset, ImageSource.create(commonres.Icons.cropReset));
    }


    @Override
    public boolean isSelectable() {
        // Overrides CropItem's true, so this entry is not selectable.
        return false;
    }

    protected CropResetItem(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds no fields, so the parcel layout is exactly CropItem's.
        super.writeToParcel(dest, flags);
    }

    /**
     * @return Zero
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
