/*
 * Exposes Kotlin rounding to Java as statics: halves round toward positive infinity, NaN throws,
 * out-of-range values clamp.
 */
package math

import kotlin.math.roundToInt
import kotlin.math.roundToLong

object AngleUtils {
  @JvmStatic
  fun roundToInt(value: Double): Int = value.roundToInt()

  @JvmStatic
  fun roundToInt(value: Float): Int = value.roundToInt()

  @JvmStatic
  fun roundToLong(value: Double): Long = value.roundToLong()
}
