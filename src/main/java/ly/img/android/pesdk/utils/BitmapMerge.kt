/*
 * Copies the bitmap into a mutable ARGB_8888 bitmap, so the input is left unchanged.
 */
package ly.img.android.pesdk.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

/** Bitmap merging. */
object BitmapMerge {
  /** The bitmap with the overlay drawn over its whole area, in a new bitmap. */
  @JvmStatic
  fun withOverlay(bitmap: Bitmap, overlay: Bitmap): Bitmap {
    val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
    // A null source rect takes the whole overlay, and the overlay is stretched to the result's
    // size whatever its aspect ratio.
    Canvas(result).drawBitmap(overlay, null, Rect(0, 0, result.width, result.height), null)
    return result
  }
}
