/*
 * Maps export image formats to and from MIME-type strings. toValue and forValue are exact inverses
 * over these four values.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * The format of the image that is exported from the Editor
 */
enum class ImageFormat {
  IMAGE_HEIF,
  IMAGE_JPEG,
  IMAGE_PNG,
  IMAGE_TIFF;

  fun toValue(): String = when (this) {
    IMAGE_HEIF -> "image/heif"
    IMAGE_JPEG -> "image/jpeg"
    IMAGE_PNG -> "image/png"
    IMAGE_TIFF -> "image/tiff"
  }

  companion object {
    /**
     * Only exact lowercase strings match: "image/jpg" or "IMAGE/PNG" throws IOException.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): ImageFormat = when (value) {
      "image/heif" -> IMAGE_HEIF
      "image/jpeg" -> IMAGE_JPEG
      "image/png" -> IMAGE_PNG
      "image/tiff" -> IMAGE_TIFF
      else -> throw IOException("Cannot deserialize ImageFormat")
    }
  }
}
