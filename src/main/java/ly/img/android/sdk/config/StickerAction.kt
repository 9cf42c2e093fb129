/*
 * Names the sticker actions and converts each to and from a lowercase string, with forValue the
 * exact inverse of toValue.
 */
package ly.img.android.sdk.config

import java.io.IOException

public enum class StickerAction {
    BRIGHTNESS, COLOR, CONTRAST, OPACITY,
    REPLACE, SATURATION, STRAIGHTEN,
    REMOVE_BACKGROUND, DURATION;

    public fun toValue(): String = when (this) {
        BRIGHTNESS -> "brightness"
        COLOR -> "color"
        CONTRAST -> "contrast"
        OPACITY -> "opacity"
        REPLACE -> "replace"
        SATURATION -> "saturation"
        STRAIGHTEN -> "straighten"
        // The underscore is dropped, so the string is "removebackground"; forValue must match this
        // spelling.
        REMOVE_BACKGROUND -> "removebackground"
        DURATION -> "duration"
    }

    public companion object {
        /**
         * Unknown or differently cased strings throw IOException; a new constant needs a branch
         * here too, since only toValue's when is checked for exhaustiveness.
         */
        @JvmStatic
        @Throws(IOException::class)
        public fun forValue(`value`: String): StickerAction = when (value) {
            "brightness" -> BRIGHTNESS
            "color" -> COLOR
            "contrast" -> CONTRAST
            "opacity" -> OPACITY
            "replace" -> REPLACE
            "saturation" -> SATURATION
            "straighten" -> STRAIGHTEN
            "removebackground" -> REMOVE_BACKGROUND
            "duration" -> DURATION
            else -> throw IOException("Cannot deserialize StickerAction")
        }
    }
}
