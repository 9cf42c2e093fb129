/*
 * Static icon item whose thumbnail is a pair of images from a ColorFillSource, coloured by the int
 * held in index. The constructor picks the image pair from the id, and setIndex later changes
 * which colour getThumbnailBitmap asks the pair for. Both index and the pair are written to the
 * parcel after the StaticIconItem fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ColorFillSource;

/**
 * Static icon item that draws its two-image ColorFillSource filled with the colour held as index.
 */
public class PairedImageItem extends StaticIconItem {

    private ColorFillSource sourcePair;
    private int index;

    public static final Creator<PairedImageItem> CREATOR =
            new Creator<PairedImageItem>() {
                @Override
                public PairedImageItem createFromParcel(Parcel source) {
                    return new PairedImageItem(source);
                }

                @Override
                public PairedImageItem[] newArray(int size) {
                    return new PairedImageItem[size];
                }
            };

    public PairedImageItem(int id, int index) {
        super(id);
        this.index = index;
        // Only ids 3 and 4 get an image pair; any other accepted id leaves sourcePair null.
        switch (id) {
            case 3: {
                sourcePair = new ColorFillSource(
                        ImageSource.create(commonres.Icons.pair3First),
                        ImageSource.create(commonres.Icons.pair3Second));
                break;
            }
            case 4: {
                sourcePair = new ColorFillSource(
                        ImageSource.create(commonres.Icons.pair4First),
                        ImageSource.create(commonres.Icons.pair4Second));
                break;
            }
        }
    }

    /**
     * Sets the colour that getThumbnailBitmap fills the pair with.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getThumbnailResId() {
        // Returns 0 rather than a resource id, since hasStaticThumbnail is false and the bitmap
        // comes from getThumbnailBitmap.
        return 0;
    }

    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    @Override
    public int getLayout() {
        return commonres.Layouts.staticOption;
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        // The 0 has no effect, because the size argument is ignored.
        return getThumbnailBitmap(0);
    }

    /**
     * The size argument is ignored; the index alone chooses the colour.
     */
    @Override
    public Bitmap getThumbnailBitmap(int size) {
        return this.sourcePair.getColoredBitmap(index);
    }

    protected PairedImageItem(Parcel in) {
        super(in);
        // Reads index before sourcePair, matching the order writeToParcel writes them.
        index = in.readInt();
        sourcePair = in.readParcelable(ColorFillSource.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.index);
        dest.writeParcelable(this.sourcePair, flags);
    }

    /**
     * @return Zero
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
