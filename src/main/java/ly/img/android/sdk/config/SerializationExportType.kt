/*
 * Maps both serialization export types to and from their string forms, with forValue inverting
 * toValue.
 */
package ly.img.android.sdk.config

import java.io.IOException

public enum class SerializationExportType {
    FILE_URL, OBJECT;

    public fun toValue(): String = when (this) {
        FILE_URL -> "file-url"
        OBJECT -> "object"
    }

    public companion object {
        /**
         * Matching is exact and case-sensitive, so any other string throws IOException instead of
         * returning null.
         */
        @JvmStatic
        @Throws(IOException::class)
        public fun forValue(`value`: String): SerializationExportType = when (value) {
            "file-url" -> FILE_URL
            "object" -> OBJECT
            else -> throw IOException("Cannot deserialize SerializationExportType")
        }
    }
}
