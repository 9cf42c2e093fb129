/*
 * Hands out bitmaps through one shared instance. obtain creates a new bitmap on every call, and
 * createBitmap, getInstance and get lead to the same thing.
 */
package ly.img.android.pesdk.utils

import android.graphics.Bitmap

/** Where the drawing code gets its bitmaps from. */
class BitmapPool private constructor() {
  fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap = Bitmap.createBitmap(width, height, config)

  fun createBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap = obtain(width, height, config)

  companion object {
    private val instance = BitmapPool()

    @JvmStatic
    fun getInstance() = instance

    @JvmStatic
    fun get() = instance
  }
}
