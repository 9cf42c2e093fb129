/*
 * Focus tool kinds with lowercase string forms, converted both ways by toValue and forValue.
 * forValue throws IOException for any string not listed, so a config value like 'Radial' fails.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class FocusTool {
    GAUSSIAN,
    LINEAR,
    MIRRORED,
    NONE,
    RADIAL;

    fun toValue(): String = when (this) {
        GAUSSIAN -> {
            "gaussian"
        }

        LINEAR -> {
            "linear"
        }

        MIRRORED -> {
            "mirrored"
        }

        NONE -> {
            "none"
        }

        RADIAL -> {
            "radial"
        }
    }

    companion object {
        /**
         * Exact match only, with no trimming or case folding, unlike ForceTrimMode's tolerance of
         * underscores.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): FocusTool = when (value) {
            "gaussian" -> {
                GAUSSIAN
            }

            "linear" -> {
                LINEAR
            }

            "mirrored" -> {
                MIRRORED
            }

            "none" -> {
                NONE
            }

            "radial" -> {
                RADIAL
            }

            else -> throw IOException("Cannot deserialize FocusTool")
        }
    }
}
