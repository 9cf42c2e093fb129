package ly.img.android.sdk.config

import app.frame.border.k_2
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
  val native: k_2 by lazy {
    when(this){
      REPEAT -> k_2.Repeat
      STRETCH -> k_2.Stretch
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
