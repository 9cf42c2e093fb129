/*
 * Names the brush tool options and converts each one to and from its lowercase string form;
 * toValue and forValue round-trip.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class BrushAction {
    COLOR,
    HARDNESS,
    SIZE;

    fun toValue(): String {
        return when (this) {
            COLOR -> {
                "color"
            }

            HARDNESS -> {
                "hardness"
            }

            SIZE -> {
                "size"
            }
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): BrushAction {
            // Matching is case-sensitive, and any other string raises an IOException instead of
            // returning null.
            return when (value) {
                "color" -> return COLOR
                "hardness" -> return HARDNESS
                "size" -> return SIZE
                else -> throw IOException("Cannot deserialize BrushAction")
            }
        }
    }
}
