package size

import android.graphics.Bitmap

/** The size of an image in pixels. */
data class ImageSize(@JvmField val width: Int, @JvmField val height: Int) {
    constructor(bitmap: Bitmap) : this(bitmap.width, bitmap.height)

    /** Width over height, as the layout code divides with it. */
    val aspectRatio: Float get() = width / height.toFloat()

    val aspect: Double get() = width / height.toDouble()

    fun isZero() = width == 0 || height == 0

    val isEmpty: Boolean get() = isZero()

    /** A size without pixels asks an export for the size the crop shows on screen. */
    fun usesShowRect() = isZero()

    companion object {
        @JvmField
        val ZERO = ImageSize(0, 0)

        /** The export size that follows the crop on screen. */
        @JvmField
        val DEFAULT = ZERO
    }
}
