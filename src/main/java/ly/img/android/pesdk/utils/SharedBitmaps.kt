package ly.img.android.pesdk.utils

import android.graphics.Bitmap

/** Shared bitmaps. */
object SharedBitmaps {
  /** An empty (transparent) 1x1 bitmap, for where nothing could be decoded. */
  @JvmField
  val empty: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
}
