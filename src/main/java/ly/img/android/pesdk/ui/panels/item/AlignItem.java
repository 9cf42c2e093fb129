/*
 * Icon item that shows one of the three Paint.Align icons as its thumbnail, switched by
 * setAlignment. The constructor builds one ImageSource per alignment and stores it at that
 * alignment's ordinal, so getThumbnailBitmap just indexes the array. In the parcel the alignment
 * is kept as its ordinal, or -1 for null, followed by the source array. The Parcel constructor
 * reads them back in that order after the StaticIconItem fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class AlignItem extends StaticIconItem {


    private Paint.Align alignment;

    /**
     *
     * @param id the identifier
     * @param alignment the selected alignment
     */
    public AlignItem(int id, Paint.Align alignment) {
        // StaticIconItem(id) throws for ids it has no colour for, so the id must be one it
        // accepts.
        super(id);
        this.alignment = alignment;
        // Sized by Paint.Align.values() so each ordinal, 0 for LEFT up to 2 for RIGHT, has its own
        // slot.
        alignmentSources = new ImageSource[Paint.Align.values().length];
        for (Paint.Align align : Paint.Align.values()) {
            alignmentSources[align.ordinal()] = ImageSource.create(getAlignIconRes(align));
        }
    }

    private ImageSource[] alignmentSources;

    public static final Creator<AlignItem> CREATOR =
            new Creator<AlignItem>() {
                @Override
                public AlignItem createFromParcel(Parcel source) {
                    return new AlignItem(source);
                }

                @Override
                public AlignItem[] newArray(int size) {
                    return new AlignItem[size];
                }
            };

    /**
     * The used icon for drawing the alignment item
     *
     * @param align provide which align is selected
     * @return the icon resource id
     */
    public int getAlignIconRes(Paint.Align align) {
        switch (align) {
            case LEFT:
                return optionres.Icons.alignLeft;
            case CENTER:
                return optionres.Icons.alignCenter;
            case RIGHT:
                return optionres.Icons.alignRight;
            default:
                // Reached only by a Paint.Align constant outside the three cases.
                throw new RuntimeException("Unsupported align");
        }
    }

    public void setAlignment(Paint.Align alignment) {
        this.alignment = alignment;

    }

    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    @Override
    public Bitmap getThumbnailBitmap(int size) {
        // Needs a non-null alignment; the size is ignored and the bitmap comes from the prebuilt
        // source.
        return alignmentSources[alignment.ordinal()].getBitmap();
    }

    protected AlignItem(Parcel in) {
        super(in);
        int tmpAlignment = in.readInt();
        // -1 is the marker written for a null alignment; any other value is an ordinal.
        alignment = tmpAlignment == -1 ? null : Paint.Align.values()[tmpAlignment];
        alignmentSources = in.createTypedArray(ImageSource.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.alignment == null ? -1 : this.alignment.ordinal());
        dest.writeTypedArray(this.alignmentSources, flags);
    }

    /**
     * @return Zero
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
