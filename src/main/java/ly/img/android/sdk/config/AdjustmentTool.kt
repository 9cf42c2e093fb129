/*
 * Enumerates the adjustment tools a configuration may list and converts each one to and from its
 * lowercase string form; toValue and forValue are exact inverses over the twelve constants.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class AdjustmentTool {
    BLACKS,

    BRIGHTNESS,

    CLARITY,

    CONTRAST,

    EXPOSURE,

    GAMMA,

    HIGHLIGHTS,

    SATURATION,

    SHADOWS,

    SHARPNESS,

    TEMPERATURE,

    WHITES
  ;

    fun toValue(): String = when (this) {
        BLACKS -> "blacks"
        BRIGHTNESS -> "brightness"
        CLARITY -> "clarity"
        CONTRAST -> "contrast"
        EXPOSURE -> "exposure"
        GAMMA -> "gamma"
        HIGHLIGHTS -> "highlights"
        SATURATION -> "saturation"
        SHADOWS -> "shadows"
        SHARPNESS -> "sharpness"
        TEMPERATURE -> "temperature"
        WHITES -> "whites"
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Blacks" fails. Any unknown string throws
         * IOException instead of returning null, e.g. forValue("gamma") gives GAMMA.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): AdjustmentTool = when (value) {
            "blacks" -> BLACKS
            "brightness" -> BRIGHTNESS
            "clarity" -> CLARITY
            "contrast" -> CONTRAST
            "exposure" -> EXPOSURE
            "gamma" -> GAMMA
            "highlights" -> HIGHLIGHTS
            "saturation" -> SATURATION
            "shadows" -> SHADOWS
            "sharpness" -> SHARPNESS
            "temperature" -> TEMPERATURE
            "whites" -> WHITES
            else -> throw IOException("Cannot deserialize AdjustmentTool")
        }
    }
}
