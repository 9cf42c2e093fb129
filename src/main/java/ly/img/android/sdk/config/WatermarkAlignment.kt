/*
 * Maps a watermark position between its configuration string, this enum and the editor's
 * alignment.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import java.io.IOException

/**
 * Where the watermark sits on the image.
 */
enum class WatermarkAlignment {
  CENTER,
  TOP_LEFT,
  TOP_RIGHT,
  BOTTOM_LEFT,
  BOTTOM_RIGHT;

  /**
   * One-to-one onto the editor's alignment of the same name.
   */
  val native: WatermarkSettings.Alignment
    get() = when (this) {
      CENTER -> WatermarkSettings.Alignment.CENTER
      TOP_LEFT -> WatermarkSettings.Alignment.TOP_LEFT
      TOP_RIGHT -> WatermarkSettings.Alignment.TOP_RIGHT
      BOTTOM_LEFT -> WatermarkSettings.Alignment.BOTTOM_LEFT
      BOTTOM_RIGHT -> WatermarkSettings.Alignment.BOTTOM_RIGHT
    }

  /**
   * The inverse of forValue: toValue then forValue returns the same constant.
   */
  fun toValue(): String = when (this) {
    CENTER -> "center"
    TOP_LEFT -> "top-left"
    TOP_RIGHT -> "top-right"
    BOTTOM_LEFT -> "bottom-left"
    BOTTOM_RIGHT -> "bottom-right"
  }

  /**
   * forValue matches exactly and is case-sensitive, so "Center" or "top_left" throws IOException
   * rather than falling back to a default.
   */
  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): WatermarkAlignment = when (value) {
      "center" -> CENTER
      "top-left" -> TOP_LEFT
      "top-right" -> TOP_RIGHT
      "bottom-left" -> BOTTOM_LEFT
      "bottom-right" -> BOTTOM_RIGHT
      else -> throw IOException("Cannot deserialize WatermarkAlignment")
    }
  }
}
