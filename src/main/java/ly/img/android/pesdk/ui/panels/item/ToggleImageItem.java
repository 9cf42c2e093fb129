/*
 * Mode item that swaps between two fixed images depending on a selected flag and returns the
 * active one as its thumbnail. ModeItem supplies the colour and icon from the id, so ids outside 0
 * to 5 throw in the super call.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Item with toggle for selected and unselected icon
 */
public class ToggleImageItem extends ModeItem {

    /**
     * Initializers run after super(...), so these sources are built fresh for every instance,
     * including one read from a parcel.
     */
    private ImageSource selectedSource = ImageSource.create(designres.Icons.mode0Selected);
    private ImageSource defaultSource = ImageSource.create(designres.Icons.mode0);

    /**
     * Not written to the parcel, so a restored item starts unselected.
     */
    private boolean selected = false;

    public ToggleImageItem(int id) {
        super(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ImageSource getActiveSource() {
        return selected ? selectedSource: defaultSource;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(0);
    }

    @Override
    public Bitmap getThumbnailBitmap(int mode) {
        // The mode argument is ignored; only the selected flag picks the image.
        return getActiveSource().getBitmap();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ToggleImageItem(Parcel in) {
        super(in);
    }

    public static final Creator<ToggleImageItem> CREATOR =
            new Creator<ToggleImageItem>() {
                @Override
                public ToggleImageItem createFromParcel(Parcel source) {
                    return new ToggleImageItem(source);
                }

                @Override
                public ToggleImageItem[] newArray(int size) {
                    return new ToggleImageItem[size];
                }
            };
}
