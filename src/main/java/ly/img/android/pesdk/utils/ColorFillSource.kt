/*
 * Builds a coloured bitmap from two image sources and can be parcelled. getColoredBitmap draws the
 * base through a SRC_IN colour filter, so every pixel takes the given colour but keeps the base's
 * alpha. The overlay is then stretched over the result. The parcel holds base then overlay, and
 * createFromParcel reads them back in that order.
 */
package ly.img.android.pesdk.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.decoder.ImageSource

/** A colour swatch: the base image filled with a colour, the overlay image drawn over it. */
class ColorFillSource(private val base: ImageSource, private val overlay: ImageSource) : Parcelable {
  fun getColoredBitmap(@ColorInt color: Int): Bitmap {
    val baseBitmap = base.getBitmap()
    // The result takes the base's size, and the overlay is scaled to it.
    val result = Bitmap.createBitmap(baseBitmap.width, baseBitmap.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    canvas.drawBitmap(baseBitmap, 0f, 0f, Paint().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) })
    // A null overlay bitmap leaves just the tinted base.
    overlay.getBitmap()?.let { canvas.drawBitmap(it, null, Rect(0, 0, result.width, result.height), null) }
    return result
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(base, flags)
    dest.writeParcelable(overlay, flags)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ColorFillSource> {
      // The reads must match the order of writeToParcel. A null entry fails here with a
      // NullPointerException.
      override fun createFromParcel(source: Parcel) = ColorFillSource(
        source.readParcelable(ImageSource::class.java.classLoader)!!,
        source.readParcelable(ImageSource::class.java.classLoader)!!
      )
      override fun newArray(size: Int) = arrayOfNulls<ColorFillSource>(size)
    }
  }
}
