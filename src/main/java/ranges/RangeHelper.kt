/*
 * Clamps from above only; values below max pass unchanged.
 */
package ranges

object RangeHelper {
    /** The value, at most max: a snap range of 35 degrees with a max of 20 gives 20. */
    fun coerce(value: Float, max: Float): Float = value.coerceAtMost(max)
}
