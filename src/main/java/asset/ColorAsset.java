/*
 * Wraps one color int for items and parcels. getValue, getRgba and getArgbColor all return that
 * same int without reordering channels.
 */
package asset;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A color (an Android color int) that color items hold.
 */
public class ColorAsset implements Parcelable {

    private final int color;

    public ColorAsset(int color) {
        this.color = color;
    }

    protected ColorAsset(Parcel in) {
        // Reads the single int that writeToParcel writes.
        color = in.readInt();
    }

    public int getColor() {
        return color;
    }

    public int getValue() {
        return getColor();
    }

    public int getRgba() {
        return getColor();
    }

    public int getArgbColor() {
        return getColor();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check keeps a subclass instance from equalling a plain ColorAsset with
        // the same int.
        if (o == null || getClass() != o.getClass()) return false;
        return color == ((ColorAsset) o).color;
    }

    @Override
    public int hashCode() {
        // The int itself is the hash, consistent with equals.
        return color;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ColorAsset> CREATOR = new Creator<ColorAsset>() {
        @Override
        public ColorAsset createFromParcel(Parcel source) {
            return new ColorAsset(source);
        }

        @Override
        public ColorAsset[] newArray(int size) {
            return new ColorAsset[size];
        }
    };
}
