/*
 * Color swatch item whose colour is an IntensityColor holding a settable int, plus an optional
 * width and height. The constructor hands a fresh IntensityColor to ColorItem2. The colorOption
 * initializer runs after that super call and reads the asset back through super.getColor(), so
 * both refer to the same object. setIntensity changes that shared asset, and getColor, the
 * thumbnail, equals and hashCode all read colorOption. Width and height start at -1 and count as
 * set only once both are positive.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import asset.ColorAsset;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

public class AdjustableColorItem extends ColorItem2 {

    public static final Parcelable.Creator<AdjustableColorItem> CREATOR =
            new Parcelable.Creator<AdjustableColorItem>() {
                @Override
                public AdjustableColorItem createFromParcel(Parcel source) {
                    return new AdjustableColorItem(source);
                }

                @Override
                public AdjustableColorItem[] newArray(int size) {
                    return new AdjustableColorItem[size];
                }
            };

    private float width = -1;
    private float height = -1;
    /**
     * Field initializers run after super(...) returns, so the cast sees the asset ColorItem2
     * already stored; in the Parcel constructor that is whatever ColorItem2 read back from the
     * parcel.
     */
    private IntensityColor colorOption = (IntensityColor) super.getColor();

    public AdjustableColorItem(int id) {
        super(id, new IntensityColor(0));
    }

    @Override
    public ColorAsset getColor() {
        return colorOption;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Both must be above zero: a width of 120 with a height of 0 counts as unset, as do the -1
     * defaults.
     */
    public boolean isSizeSet() {
        return width > 0 && height > 0;
    }

    /**
     * Mutates the asset in place, so getColor, equals and hashCode all change with it.
     */
    public void setIntensity(int intensity) {
        colorOption.setIntensity(intensity);
    }


    @Override
    public int getLayout() {
        return commonres.Layouts.adjustableColor;
    }

    @Override
    public Bitmap getThumbnailBitmap() {
        return getThumbnailBitmap(1);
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
    public int hashCode() {
        return colorOption.hashCode();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only ColorItem2's data is written, and its getColor() call lands on this class's
        // override, so colorOption is what gets stored; width and height are not written.
        super.writeToParcel(dest, flags);
    }

    @Override
    public Bitmap getThumbnailBitmap(int size) {
        // IntensityColor.getColor returns the stored intensity, so that int becomes the ARGB value
        // of the pixel.
        int color1 = colorOption.getColor();
        // A 1x1 bitmap uses only the first array entry; the size argument plays no part.
        return Bitmap.createBitmap(new int[]{color1, color1}, 1, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * @return Zero
     */
    @Override
    public int describeContents() {
        return 0;
    }

    protected AdjustableColorItem(Parcel in) {
        super(in);
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the IntensityColor assets; ids, width and height are ignored.
        return o instanceof AdjustableColorItem && colorOption.equals(((AdjustableColorItem) o).colorOption);
    }


    /**
     * ColorAsset whose getColor returns the intensity field set through setIntensity; intensity
     * starts at 0, and this class adds no parcel handling for it.
     */
    public static class IntensityColor extends ColorAsset {

        public static final Parcelable.Creator<IntensityColor> CREATOR =
                new Parcelable.Creator<IntensityColor>() {
                    @Override
                    public IntensityColor createFromParcel(Parcel source) {
                        return new IntensityColor(source);
                    }

                    @Override
                    public IntensityColor[] newArray(int size) {
                        return new IntensityColor[size];
                    }
                };
        private int intensity;

        protected IntensityColor(int color) {
            super(color);
        }

        protected IntensityColor(Parcel in) {
            super(in);
        }

        @Override
        public int getColor() {
            return intensity;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Equal only when the parent ColorAsset state and the intensity both match, and the
            // classes are identical.
            if (!super.equals(o)) return false;

            IntensityColor that = (IntensityColor) o;

            return intensity == that.intensity;

        }

    }
}
