/*
 * Holds a width and height in pixels, derives their ratio and goes through a Parcel as two ints,
 * written and read in the same order. A zero side makes isZero, isEmpty and usesShowRect all true.
 */
package size

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

/** The size of an image in pixels; parcelable, as settings (the video export size) hold it. */
data class ImageSize(@JvmField val width: Int, @JvmField val height: Int) : Parcelable {
    constructor(bitmap: Bitmap) : this(bitmap.width, bitmap.height)

    /** Width over height, as the layout code divides with it. */
    val aspectRatio: Float get() = width / height.toFloat()

    /**
     * The same ratio in double precision: 1920 by 1080 gives 1.777…, and a height of 0 gives
     * Infinity, or NaN when the width is 0 too.
     */
    val aspect: Double get() = width / height.toDouble()

    fun isZero() = width == 0 || height == 0

    val isEmpty: Boolean get() = isZero()

    /** A size without pixels asks an export for the size the crop shows on screen. */
    fun usesShowRect() = isZero()

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageSize> = object : Parcelable.Creator<ImageSize> {
            override fun createFromParcel(parcel: Parcel) = ImageSize(parcel.readInt(), parcel.readInt())
            override fun newArray(size: Int) = arrayOfNulls<ImageSize>(size)
        }

        @JvmField
        val ZERO = ImageSize(0, 0)

        /** The export size that follows the crop on screen. */
        @JvmField
        val DEFAULT = ZERO
    }
}
