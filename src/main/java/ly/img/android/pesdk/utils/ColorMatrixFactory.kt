/*
 * Builds ColorMatrix objects for the adjustments. All but saturation go through scale, a diagonal
 * matrix with one offset added to red, green and blue.
 */
package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix
import kotlin.math.pow

/**
 * Color matrices for the adjustments; a value of 0 (opacity 1) gives the identity.
 * Offsets are in 0..255, as android's ColorMatrix has them.
 */
object ColorMatrixFactory {

  /** Scales the colors by 2^value. */
  @JvmStatic
  fun exposure(value: Float) = 2f.pow(value).let { scale(it, it, it, 1f, 0f) }

  /** Moves the colors toward gray (value < 0) or away from it (value > 0). */
  @JvmStatic
  fun saturation(value: Float) = ColorMatrix().apply { setSaturation(1f + value) }

  /** Scales the colors around the middle gray by 1 + value. */
  @JvmStatic
  fun contrast(value: Float) = (1f + value).let { scale(it, it, it, 1f, (1f - it) * 127.5f) }

  /** Adds value * 255 to each color. */
  @JvmStatic
  fun brightness(value: Float) = scale(1f, 1f, 1f, 1f, value * 255f)

  /** Scales the alpha by value. */
  @JvmStatic
  fun opacity(value: Float) = scale(1f, 1f, 1f, value, 0f)

  /**
   * Each colour channel is multiplied by its factor and then the offset is added, and alpha gets
   * no offset. For contrast 0.5 the factor is 1.5 and the offset -63.75, so 127.5 stays at 127.5.
   */
  private fun scale(r: Float, g: Float, b: Float, a: Float, offset: Float) = ColorMatrix(floatArrayOf(
    r, 0f, 0f, 0f, offset,
    0f, g, 0f, 0f, offset,
    0f, 0f, b, 0f, offset,
    0f, 0f, 0f, a, 0f
  ))
}
