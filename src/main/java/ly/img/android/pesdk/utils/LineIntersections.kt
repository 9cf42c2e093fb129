/*
 * Linear interpolation along the line through the first four floats of an array.
 */
package ly.img.android.pesdk.utils

/** Where the line through the two points (x0, y0, x1, y1) of an array crosses a horizontal or vertical line. */
object LineIntersections {
  /** The x at which the line reaches y. */
  @JvmStatic
  fun intersectX(points: FloatArray, y: Float): Float {
    val (x0, y0, x1, y1) = points
    // Points (0, 0, 10, 20) with y 5 give 0 + 5 * 10 / 20 = 2.5; a horizontal line returns x0.
    return if (y1 == y0) x0 else x0 + (y - y0) * (x1 - x0) / (y1 - y0)
  }

  /** The y at which the line reaches x. */
  @JvmStatic
  fun intersectY(points: FloatArray, x: Float): Float {
    val (x0, y0, x1, y1) = points
    return if (x1 == x0) y0 else y0 + (x - x0) * (y1 - y0) / (x1 - x0)
  }
}
