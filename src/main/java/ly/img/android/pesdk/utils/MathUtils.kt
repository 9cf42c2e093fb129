package ly.img.android.pesdk.utils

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

    /** The value, at most limit. */
    @JvmStatic
    fun limit(value: Float, limit: Float) = min(value, limit)

    @JvmStatic
    fun limit(value: Int, limit: Int) = min(value, limit)

    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float) = hypot(x2 - x1, y2 - y1)

    /** The direction from the first point to the second, in degrees. */
    @JvmStatic
    fun angle(x1: Float, y1: Float, x2: Float, y2: Float) = Math.toDegrees(atan2(y2 - y1, x2 - x1).toDouble()).toFloat()
}
