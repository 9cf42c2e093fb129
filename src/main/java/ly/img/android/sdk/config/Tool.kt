/*
 * Names the thirteen editor tools and converts each one to and from a lowercase string, for
 * reading and writing configuration values.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class Tool {
    ADJUSTMENT,
    BRUSH,
    FILTER,
    FOCUS,
    FRAME,
    OVERLAY,
    STICKER,
    TEXT,
    OBVILIX,
    TRANSFORM,
    TRIM,
    COMPOSITION,
    AUDIO;

    /**
     * Each constant maps to its own name in lower case. Because the when lists every constant,
     * adding one requires a branch here and a matching case in forValue, whose else would
     * otherwise reject it.
     */
    fun toValue(): kotlin.String = when(this) {
        ADJUSTMENT -> "adjustment"
        BRUSH -> "brush"
        FILTER -> "filter"
        FOCUS -> "focus"
        FRAME -> "frame"
        OVERLAY -> "overlay"
        STICKER -> "sticker"
        TEXT -> "text"
        OBVILIX -> "obvilix"
        TRANSFORM -> "transform"
        TRIM -> "trim"
        COMPOSITION -> "composition"
        AUDIO -> "audio"
    }

    /**
     * forValue reverses toValue exactly; a string that differs in case, such as "Text", or that
     * names no tool throws IOException.
     */
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: kotlin.String): Tool = when (value) {
            "adjustment" -> ADJUSTMENT
            "brush" -> BRUSH
            "filter" -> FILTER
            "focus" -> FOCUS
            "frame" -> FRAME
            "overlay" -> OVERLAY
            "sticker" -> STICKER
            "text" -> TEXT
            "obvilix" -> OBVILIX
            "transform" -> TRANSFORM
            "trim" -> TRIM
            "composition" -> COMPOSITION
            "audio" -> AUDIO
            else -> throw IOException("Cannot deserialize Tool")
        }
    }
}
