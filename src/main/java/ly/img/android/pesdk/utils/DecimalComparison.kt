/*
 * Kotlin's <= uses compareTo, so scale is ignored and 1.0 is at most 1.00.
 */
package ly.img.android.pesdk.utils

import java.math.BigDecimal

/** A BigDecimal to compare: DecimalComparison.of(x).isAtMost(y) is x <= y. */
class DecimalComparison(private val value: BigDecimal) {
  fun isAtMost(limit: BigDecimal): Boolean = value <= limit

  companion object {
    @JvmStatic
    fun of(value: BigDecimal) = DecimalComparison(value)
  }
}
