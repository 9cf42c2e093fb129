/*
 * Describes one crop choice: an immutable ratio with free and circular flags, plus size, highlight
 * colour, scale, rotation and hidden fields that travel with it through a Parcel. FREE_CROP is
 * built by the private constructor with a zero ratio; public constructors always make fixed ones.
 * A new fixed asset has no output size, scale 0.5, and is neither rotated nor hidden.
 */
package asset;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A crop aspect: a fixed ratio numerator : denominator, or the free crop.
 * Its mask values are applied to TransformSettings together with the ratio.
 */
public class CropRatioAsset extends MediaItem {

    public static final CropRatioAsset FREE_CROP = new CropRatioAsset("imgly_crop_free");
    /**
     * An alias of the same instance, so identity checks against either name agree.
     */
    public static final CropRatioAsset FREE = FREE_CROP;

    private final int numerator;
    private final int denominator;
    private final boolean free;
    private final boolean circular;
    private int width = 0;
    private int height = 0;
    private int highlightColor = 0;
    private float scale = 0.5f;
    private boolean rotated = false;
    private boolean hidden = false;

    private CropRatioAsset(String id) {
        super(id);
        numerator = 0;
        denominator = 0;
        free = true;
        circular = false;
    }

    public CropRatioAsset(String id, int numerator, int denominator, boolean isCircular) {
        super(id);
        this.numerator = numerator;
        this.denominator = denominator;
        this.free = false;
        this.circular = isCircular;
    }

    protected CropRatioAsset(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them, after the superclass
        // data. A new field must go at the same position in both.
        super(in);
        numerator = in.readInt();
        denominator = in.readInt();
        free = in.readByte() != 0;
        circular = in.readByte() != 0;
        width = in.readInt();
        height = in.readInt();
        highlightColor = in.readInt();
        scale = in.readFloat();
        rotated = in.readByte() != 0;
        hidden = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(numerator);
        dest.writeInt(denominator);
        // Each boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeByte((byte) (circular ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(highlightColor);
        dest.writeFloat(scale);
        dest.writeByte((byte) (rotated ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    public static final Parcelable.Creator<CropRatioAsset> CREATOR = new Parcelable.Creator<CropRatioAsset>() {
        @Override
        public CropRatioAsset createFromParcel(Parcel source) {
            return new CropRatioAsset(source);
        }

        @Override
        public CropRatioAsset[] newArray(int size) {
            return new CropRatioAsset[size];
        }
    };

    @Override
    public Class<? extends MediaItem> getItemClass() {
        return CropRatioAsset.class;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isCircular() {
        return circular;
    }

    public int getNumerator() {
        return numerator;
    }

    public int getDenominator() {
        return denominator;
    }

    /** numerator / denominator; zero for the free crop. */
    public BigDecimal getRatio() {
        // A zero denominator also gives zero rather than an ArithmeticException.
        if (free || denominator == 0) return BigDecimal.ZERO;
        // Without a MathContext, a quotient that never ends would throw. DECIMAL32 rounds to seven
        // significant digits, so 16 / 9 gives 1.777778 and 4 / 3 gives 1.333333.
        return new BigDecimal(numerator).divide(new BigDecimal(denominator), MathContext.DECIMAL32);
    }

    /** Whether a fixed output size in pixels is set. */
    public boolean isDefined() {
        // Both must be positive, so 1080 by 0 counts as undefined.
        return width > 0 && height > 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public float getScale() {
        return scale;
    }

    public boolean isRotated() {
        return rotated;
    }

    public boolean isHidden() {
        return hidden;
    }
}
