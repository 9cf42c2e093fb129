/*
 * min and max return null for an empty array, sort works in place, and contains uses ==, so NaN
 * never matches.
 */
package collections

/** Float array helpers of the snapping guides. */
object ArrayHelper {
    fun minOrNull(array: FloatArray): Float? = array.minOrNull()

    fun maxOrNull(array: FloatArray): Float? = array.maxOrNull()

    fun sort(array: FloatArray) = array.sort()

    fun contains(array: FloatArray, value: Float): Boolean = array.any { it == value }
}
