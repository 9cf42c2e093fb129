/*
 * Trim modes stored together with their serialized strings.
 */
package ly.img.android.sdk.config

import java.io.IOException

@Suppress("EnumEntryName")
enum class ForceTrimMode(private val value: String) {
    ALWAYS("always"),
    SILENT("silent"),
    IF_NEEDED("ifneeded");

    fun toValue(): String {
        return value
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ForceTrimMode {
            // Tries an exact match first, then retries with underscores removed, so 'if_needed'
            // maps to IF_NEEDED; anything else throws IOException.
            return ForceTrimMode.values().firstOrNull { it.value == value }
                ?: ForceTrimMode.values().firstOrNull { it.value == value.replace("_", "") }
                ?: throw IOException("Cannot deserialize ForceTrimMode")
        }
    }
}
