/*
 * Gesture measures from a TransformDiff's start and current pointer positions. With the point at
 * (0, 0), a pointer moving from (3, 4) to (6, 8) gives 10 - 5 = 5.
 */
package ly.img.android.pesdk.utils

import kotlin.math.hypot

/** Measures of a touch gesture. */
object TransformUtils {
  /**
   * How much farther from the point (x, y) the pointer is now than at the gesture's start
   * (negative when it came closer).
   */
  @JvmStatic
  fun distanceToPoint(diff: PooledTouchEvent.TransformDiff, x: Float, y: Float): Float =
    hypot(diff.currentX - x, diff.currentY - y) - hypot(diff.startX - x, diff.startY - y)
}

/** The gesture measure that the text layer sizes its sprite by: see [TransformUtils.distanceToPoint]. */
object PointerUtils {
  /**
   * Gives exactly what distanceToPoint gives.
   */
  @JvmStatic
  fun angle(diff: PooledTouchEvent.TransformDiff, x: Float, y: Float): Float = TransformUtils.distanceToPoint(diff, x, y)
}
