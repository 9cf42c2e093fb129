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

/**
 * A pair of images: as a colour swatch, the base image filled with a colour and the overlay drawn
 * over it; or either image alone by its index.
 */
class ColorFillSource(private val base: ImageSource, private val overlay: ImageSource) : Parcelable {
  constructor(parcel: Parcel) : this(
    parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!,
    parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
  )

  /** The image at [index] of the pair: 0 is the base, 1 the overlay. */
  fun getBitmap(index: Int): Bitmap = (if (index == 0) base else overlay).getBitmap()

  fun getColoredBitmap(@ColorInt color: Int): Bitmap {
    val baseBitmap = base.getBitmap()
    val result = Bitmap.createBitmap(baseBitmap.width, baseBitmap.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    canvas.drawBitmap(baseBitmap, 0f, 0f, Paint().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) })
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
      override fun createFromParcel(source: Parcel) = ColorFillSource(source)
      override fun newArray(size: Int) = arrayOfNulls<ColorFillSource>(size)
    }
  }
}
