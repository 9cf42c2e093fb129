/*
 * Maps frame layout modes to and from their hyphenated strings through toValue and forValue, and
 * to the border library's LayoutMode through native.
 */
package ly.img.android.sdk.config

import app.frame.border.LayoutMode
import java.io.IOException

/**
 * The layout mode of the Frame:
 * • `vertical-inside`
 * • `horizontal-inside`
 */
enum class FrameLayoutMode {
  HORIZONTAL_INSIDE,
  VERTICAL_INSIDE;

  val native: LayoutMode by lazy {
    when(this){
      HORIZONTAL_INSIDE -> LayoutMode.HorizontalInside
      VERTICAL_INSIDE -> LayoutMode.VerticalInside
    }
  }

  fun toValue(): String = when (this) {
    HORIZONTAL_INSIDE -> "horizontal-inside"
    VERTICAL_INSIDE -> "vertical-inside"
  }

  companion object {
    /**
     * Matching is exact and case-sensitive: for example, "Horizontal-Inside" throws IOException.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): FrameLayoutMode = when (value) {
      "horizontal-inside" -> HORIZONTAL_INSIDE
      "vertical-inside" -> VERTICAL_INSIDE
      else -> throw IOException("Cannot deserialize FrameLayoutMode")
    }
  }
}
