/*
 * Frame actions with lowercase string forms, converted both ways. forValue accepts only 'opacity',
 * 'replace' and 'width' exactly, and throws IOException otherwise.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class FrameAction {
    OPACITY,
    REPLACE,
    WIDTH;

    fun toValue(): String = when (this) {
        OPACITY -> {
            "opacity"
        }

        REPLACE -> {
            "replace"
        }

        WIDTH -> {
            "width"
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): FrameAction = when (value) {
            "opacity" -> {
                OPACITY
            }

            "replace" -> {
                REPLACE
            }

            "width" -> {
                WIDTH
            }

            else -> throw IOException("Cannot deserialize FrameAction")
        }
    }
}
