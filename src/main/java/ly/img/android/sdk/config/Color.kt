/*
 * Turns a list of three or four numbers between 0 and 1 into a packed Android ARGB int, which is
 * held in value and starts at 0.
 */
package ly.img.android.sdk.config

import android.util.Log

class Color {
    var value: Int = 0

    private fun parseChannel(raw: Any?, part: Any?): Int {
        val partFloat: Double? = (when (part) {
            is Double -> part
            is Float -> part.toDouble()
            is Int -> part.toDouble()
            else -> null
        })

        // Scaling truncates: 0.5 gives 127 and 1.0 gives 255. A part outside 0..1, or of another
        // type, is logged and read as 255.
        return if (partFloat != null && partFloat in 0.0..1.0) {
            @Suppress("IMPLICIT_CAST_FROM_DOUBLE")
            (partFloat.times(255).toInt())
        } else {
            Log.e("ConfigLoader", "can't read color, value parts must be in range 0.0 - 1.0 $raw")
            255
        }
    }

    /**
     * Expect an array like [1,0,1] or [1,0,1,0], when all parts of the array are between 0 and 1
     */
    fun parseRaw(raw: Any?) {
        (raw as? ArrayList<*> ?: return).run {
            // Input that is not an ArrayList has already returned, leaving value unchanged.
            // Exceptions raised while reading parts are only logged.
            try {
                // With four parts the last one is alpha, so [1, 0, 0, 0.5] becomes argb(127, 255,
                // 0, 0). Three parts get full alpha.
                value = if (size == 4) {
                    android.graphics.Color.argb(
                            parseChannel(raw, get(3)),
                            parseChannel(raw, get(0)),
                            parseChannel(raw, get(1)),
                            parseChannel(raw, get(2))
                    )
                } else if (size == 3) {
                    android.graphics.Color.argb(
                            255,
                            parseChannel(raw, get(0)),
                            parseChannel(raw, get(1)),
                            parseChannel(raw, get(2))
                    )
                } else {
                    // Any other length logs an error and keeps the current value.
                    Log.e("ConfigLoader", "Color array must have 3 value for RGB or 4 values for RGBA, but the value is $raw")
                    value
                }
            } catch (e: Exception) {
                Log.e("ConfigLoader", "can't parse color value $raw")
            }

        }
    }
}
