/*
 * List item backed by a ColorAsset, drawn by ColorViewHolder with a plain colour thumbnail.
 * Equality and hashing go only through the asset, so two items with different ids but equal
 * colours compare equal. Parcelling writes the base fields and then getColor(), so a subclass that
 * overrides getColor decides which asset is stored.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import asset.ColorAsset;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

/**
 * Item that shows a color.
 * Related view holder is {@link ColorViewHolder}
 */
public class ColorItem2 extends ItemBase {
    public static final Creator<ColorItem2> CREATOR =
            new Creator<ColorItem2>() {
                @Override
                public ColorItem2 createFromParcel(Parcel source) {
                    return new ColorItem2(source);
                }

                @Override
                public ColorItem2[] newArray(int size) {
                    return new ColorItem2[size];
                }
            };

    private ColorAsset color;

    public ColorItem2(int id, ColorAsset color) {
        super(id);
        this.color = color;
    }

    public ColorItem2(String name, ColorAsset color) {
        super(name);
        this.color = color;
    }

    public ColorAsset getColor() {
        return color;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getLayout() {
        return commonres.Layouts.color;
    }

    @Override
    public Class<? extends ly.img.android.pesdk.ui.adapter.PanelItemAdapter.StatefulItemViewHolder<?, ?>> getViewHolderClass() {
        return ColorViewHolder.class;
    }

    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(1);
    }

    @Override
    public Bitmap getThumbnailBitmap(int size) {
        int color1 = color.getColor();
        // createBitmap with width and height 1 reads just the first entry, giving one pixel of the
        // asset's colour whatever size is asked for.
        return Bitmap.createBitmap(new int[]{color1, color1}, 1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public int hashCode() {
        return color.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // instanceof lets subclasses compare equal to a ColorItem2 holding the same asset.
        return o instanceof ColorItem2 && color.equals(((ColorItem2) o).color);
    }

    protected ColorItem2(Parcel in) {
        super(in);
        // Must read in the order writeToParcel writes: base fields first, then the asset.
        color = in.readParcelable(ColorAsset.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Uses the getter rather than the field, so an override of getColor decides what gets
        // written.
        dest.writeParcelable(getColor(), flags);
    }

    /**
     * @return Zero
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
