package ly.img.android.pesdk.utils

import java.math.BigDecimal

/** A BigDecimal to compare: r_2.b(x).a(y) is x <= y. */
class r_2(private val value: BigDecimal) {
  fun a(limit: BigDecimal): Boolean = value <= limit

  companion object {
    @JvmStatic
    fun b(value: BigDecimal) = r_2(value)
  }
}
