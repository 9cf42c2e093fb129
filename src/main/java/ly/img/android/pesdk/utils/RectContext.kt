/*
 * Converts between absolute pixels and rect-relative coordinates, one value at a time or for a
 * two-float point in place. mapPoints converts a whole array into a copy.
 */
package ly.img.android.pesdk.utils

import android.graphics.Rect

/**
 * The coordinates of a rect relative to it: a point's relative position is its distance from the
 * rect's top left corner in units of the rect's longer side, and so are relative sizes.
 * Brush strokes are stored relative to the image and drawn into rects of any resolution.
 */
class RectContext(rect: Rect) {
  private val left = rect.left.toDouble()
  private val top = rect.top.toDouble()
  /**
   * The longer side gives x and y one scale, and the 1 keeps an empty rect from dividing by zero;
   * rect (100, 50)-(500, 250) has scale 400.
   */
  private val scale = maxOf(rect.width(), rect.height(), 1).toDouble()

  /** The relative positions of absolute points (x, y, x, y, ...), in a new array. */
  fun mapPoints(points: FloatArray): FloatArray = FloatArray(points.size) { i ->
    ((points[i] - if (i % 2 == 0) left else top) / scale).toFloat()
  }

  /** Turns the relative point (x, y) of the array into an absolute one, in place. */
  fun toAbsolutePoint(point: FloatArray): FloatArray {
    point[0] = toAbsoluteX(point[0].toDouble()).toFloat()
    point[1] = toAbsoluteY(point[1].toDouble()).toFloat()
    return point
  }

  /** Relative size to absolute. */
  fun toAbsoluteSize(size: Double): Double = size * scale

  fun toAbsoluteX(x: Double): Double = x * scale + left

  fun toAbsoluteY(y: Double): Double = y * scale + top

  /** Turns the absolute point (x, y) of the array into a relative one, in place. */
  fun toRelativePoint(point: FloatArray): FloatArray {
    point[0] = toRelativeX(point[0]).toFloat()
    point[1] = toRelativeY(point[1]).toFloat()
    return point
  }

  /** Absolute size to relative. */
  fun toRelativeSize(size: Double): Double = size / scale

  /**
   * With that rect, x 300 gives (300 - 100) / 400 = 0.5, and toAbsoluteX(0.5) gives back 300.
   */
  fun toRelativeX(x: Float): Double = (x - left) / scale

  fun toRelativeY(y: Float): Double = (y - top) / scale
}
