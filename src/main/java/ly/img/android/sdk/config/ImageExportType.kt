package ly.img.android.sdk.config

import java.io.IOException

/**
 * The export method for image exports
 */
enum class ImageExportType {
  /**
   * The exported image is encoded as a data URL.
   */
  DATA_URL,
  /**
   * The exported image is retrieved as a file URL.
   */
  FILE_URL;

  /**
   * Hyphenated serialized names. They must match the strings accepted by forValue.
   */
  fun toValue(): String = when (this) {
    DATA_URL -> "data-url"
    FILE_URL -> "file-url"
  }

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): ImageExportType = when (value) {
      "data-url" -> DATA_URL
      "file-url" -> FILE_URL
      else -> throw IOException("Cannot deserialize ImageExportType")
    }
  }
}
