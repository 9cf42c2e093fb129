/*
 * Ties each text action to the string given to its constructor. toValue returns that string, and
 * forValue finds the constant with an equal string, throwing IOException when none matches, for
 * example for "Font".
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class TextAction(private val value: kotlin.String) {
    ALIGNMENT(value = "alignment"),
    BACKGROUNDCOLOR(value = "backgroundcolor"),
    COLOR(value = "color"),
    FONT(value = "font"),
    DURATION(value = "duration");

    fun toValue(): kotlin.String = value

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: kotlin.String): TextAction = values().firstOrNull{it -> it.value == value} ?: throw IOException("Cannot deserialize TextAction")
    }
}
