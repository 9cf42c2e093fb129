/*
 * Static wrappers over TimeUnit.convert in from-to order; 1500 milliseconds to seconds gives 1,
 * and the Int variant widens first.
 */
package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

/** Converts durations between time units (truncating, like [TimeUnit.convert]). */
object TimeUnits {
  @JvmStatic
  fun convert(value: Long, from: TimeUnit, to: TimeUnit): Long = to.convert(value, from)

  @JvmStatic
  fun convertInt(value: Int, from: TimeUnit, to: TimeUnit): Long = to.convert(value.toLong(), from)
}
