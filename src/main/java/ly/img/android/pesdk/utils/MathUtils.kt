/*
 * Numeric helpers used across the editor: comparisons and clamps, distance and angle between two
 * points, and a never-negative modulo. They also turn arc length into degrees and snap a value to
 * the nearest point within a range. All of them can be called from Java as statics.
 */
package ly.img.android.pesdk.utils

import android.graphics.Rect
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

object MathUtils {
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int) = ClampUtils.clamp(value, min, max)

    @JvmStatic
    fun <T : Comparable<T>> min(a: T, b: T) = if (a <= b) a else b

    @JvmStatic
    fun <T : Comparable<T>> max(a: T, b: T) = if (a >= b) a else b

    @JvmStatic
    fun atLeast(value: Long, min: Long) = max(value, min)

    /** The value, at least limit (a frame element's size, at least its minimum). */
    @JvmStatic
    fun limit(value: Float, limit: Float) = max(value, limit)

    @JvmStatic
    fun limit(value: Int, limit: Int) = min(value, limit)

    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float) = hypot(x2 - x1, y2 - y1)

    /** The direction from the first point to the second, in degrees. */
    @JvmStatic
    fun angle(x1: Float, y1: Float, x2: Float, y2: Float) = Math.toDegrees(atan2(y2 - y1, x2 - x1).toDouble()).toFloat()

    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float) = value.coerceIn(min, max)

    @JvmStatic
    fun clamp(value: Long, min: Long, max: Long) = value.coerceIn(min, max)

    /** Keeps the rect's bottom edge between min and max. */
    @JvmStatic
    fun clamp(rect: Rect, min: Float, max: Float): Rect {
        // Bottom 150 with max 99.5 becomes 99, because toInt truncates.
        rect.bottom = clamp(rect.bottom.toFloat(), min, max).toInt()
        return rect
    }

    /** The remainder of value / modulo, always in 0 until modulo. */
    @JvmStatic
    fun positiveModulo(value: Int, modulo: Int) = ((value % modulo) + modulo) % modulo

    @JvmStatic
    fun divide(value: Long, divisor: Long) = value / divisor

    /** The angle in degrees that an arc of the given length spans at the given radius. */
    @JvmStatic
    fun distanceToDegrees(radius: Float, arcLength: Float) = Math.toDegrees((arcLength / radius).toDouble()).toFloat()

    /**
     * The snap point nearest to value if it lies within range, else value. snapped[0] tells
     * whether it snapped. Positions (isPosition) and angles compare the same way.
     */
    @JvmStatic
    @JvmOverloads
    fun snapValue(value: Float, points: FloatArray, range: Float, isPosition: Boolean, snapped: BooleanArray? = null): Float {
        var result = value
        var bestDistance = range
        var found = false
        for (point in points) {
            val distance = abs(point - value)
            // Starting bestDistance at range admits a point exactly at range, and <= lets a later,
            // equally near point win: value 5, points 3 and 7, range 2 give 7.
            if (distance <= bestDistance) {
                bestDistance = distance
                result = point
                found = true
            }
        }
        snapped?.set(0, found)
        return result
    }

    /** The value snapValue gives, without reporting whether it snapped. */
    @JvmStatic
    fun snapPreview(value: Float, points: FloatArray, range: Float, isPosition: Boolean) = snapValue(value, points, range, isPosition)
}
