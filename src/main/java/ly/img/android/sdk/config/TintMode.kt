/*
 * Converts the four tint modes to lowercase strings and back. forValue is case-sensitive and
 * throws IOException for any string it does not list, such as "Solid".
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class TintMode {
    NONE,
    SOLID,
    COLORIZED,
    ADJUSTMENTS;

    fun toValue(): kotlin.String = when(this) {
        NONE -> "none"
        SOLID -> "solid"
        COLORIZED -> "colorized"
        ADJUSTMENTS -> "adjustments"
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: kotlin.String): TintMode = when (value) {
            "none" -> NONE
            "solid" -> SOLID
            "colorized" -> COLORIZED
            "adjustments" -> ADJUSTMENTS
            else -> throw IOException("Cannot deserialize TintMode")
        }
    }
}
