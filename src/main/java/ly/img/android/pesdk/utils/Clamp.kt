/*
 * Kotlin extension forms of ClampUtils.clamp for each number type, plus a plain function for
 * floats, all delegating to it.
 */
package ly.img.android.pesdk.utils

fun Float.clamp(min: Float, max: Float): Float = ClampUtils.clamp(this, min, max)

fun Int.clamp(min: Int, max: Int): Int = ClampUtils.clamp(this, min, max)

fun Long.clamp(min: Long, max: Long): Long = ClampUtils.clamp(this, min, max)

fun Double.clamp(min: Double, max: Double): Double = ClampUtils.clamp(this, min, max)

fun clampBetween(value: Float, min: Float, max: Float): Float = ClampUtils.clamp(value, min, max)
