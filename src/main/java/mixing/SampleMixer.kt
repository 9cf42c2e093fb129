/*
 * Example: 30000 plus 10000 is 40000, returned as 32767.
 */
package mixing

/** Mixes two 16 bit samples: their sum, kept inside the 16 bit range. */
object SampleMixer {
  @JvmStatic
  fun mix(a: Short, b: Short): Int = (a + b).coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
}
