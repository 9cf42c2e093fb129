/*
 * Theme choices with lowercase string forms, where toValue and forValue convert in both
 * directions.
 */
package ly.img.android.sdk.config

import java.io.IOException

@Suppress("EnumEntryName")
enum class ExistingTheme {
    DARK,
    DYNAMIC,
    LIGHT;

    fun toValue(): String = when (this) {
        DARK -> {
            "dark"
        }

        DYNAMIC -> {
            "dynamic"
        }

        LIGHT -> {
            "light"
        }
    }

    companion object {
        /**
         * Inverse of toValue; any other string, including 'Dark' with different casing, throws
         * IOException instead of returning null.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ExistingTheme = when (value) {
            "dark" -> {
                DARK
            }

            "dynamic" -> {
                DYNAMIC
            }

            "light" -> {
                LIGHT
            }

            else -> throw IOException("Cannot deserialize ExistingTheme")
        }
    }
}
