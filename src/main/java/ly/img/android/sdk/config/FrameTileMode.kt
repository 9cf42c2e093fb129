package ly.img.android.sdk.config

import app.frame.border.TileMode
import java.io.IOException

/**
 * The tile mode of the Frame:
 * • `repeat`: Repeat the image to fill the middle slot
 * • `stretch`: Stretch the image to fill the middle slot
 */
enum class FrameTileMode {
  REPEAT,
  STRETCH;

  /**
   * Maps to the border engine's tile mode, evaluated once per constant.
   */
  val native: TileMode by lazy {
    when(this){
      REPEAT -> TileMode.Repeat
      STRETCH -> TileMode.Stretch
    }
  }

  /**
   * Serialized form. It must round-trip through forValue exactly.
   */
  fun toValue(): String = when (this) {
    REPEAT -> "repeat"
    STRETCH -> "stretch"
  }

  companion object {
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): FrameTileMode = when (value) {
      "repeat" -> REPEAT
      "stretch" -> STRETCH
      else -> throw IOException("Cannot deserialize FrameTileMode")
    }
  }
}
