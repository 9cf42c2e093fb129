/*
 * Extends the corner frame with two thumb icons, one above the top edge and one below the bottom
 * edge, both centred horizontally; the lower one is turned 180 degrees. They start hidden and
 * disabled until isThumbsVisible is set.
 */
package ui.frame

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import kotlin.math.max

internal class ThumbPairElement(@DrawableRes thumpDrawable: Int) : FrameElement() {
  private val thumbs: List<ThumbElement>

  private var lastWidth: Float = 0f
  private var lastHeight: Float = 0f

  var isThumbsVisible: Boolean = false
    set(value) {
      // Only a real change updates the thumbs; visibility and hit testing switch together.
      if (field != value) {
        for (edgeUIElement in thumbs) {
          edgeUIElement.setVisible(value)
          edgeUIElement.isEnabled = value
        }
      }
      field = value
    }

  /**
   * The factor to the thumb offset, relative to the larger side of the element.
   * The offset is never smaller than the margin.
   */
  var thumbOffsetFactor: Float

  override fun setSize(width: Float, height: Float) {
    // Recorded before super.setSize so a layout running from it reads the new size.
    lastWidth = width
    lastHeight = height
    super.setSize(width, height)
  }

  init {
    thumbs = attachAll(List(2) {
      ThumbElement(ThumbElement.ThumbType.CENTER, thumpDrawable).apply {
        width = thumbSizeInDp * density
        isEnabled = isThumbsVisible
        setVisible(isThumbsVisible)
      }
    }, getChildren())
    length = margin + thumbSizeInDp * density
    thumbs[0].apply { colorResId = thumbColor }
    thumbs[1].apply { colorResId = thumbColor }
    thumbOffsetFactor = 0.1f
  }

  override fun layoutChildren(width: Float, height: Float) {
    super.layoutChildren(width, height)
    // Example: size 400 by 300 with factor 0.1 gives 40; at density 2 the margin is 16, so 40 is
    // used and the thumbs sit 40 above and below.
    val thumpOffset = (max(lastWidth, lastHeight) * thumbOffsetFactor).coerceAtLeast(margin)
    thumbs[0].apply {
      x = width / 2f
      y = 0f - thumpOffset
    }
    thumbs[1].apply {
      x = width / 2f
      y = height + thumpOffset
      setRotation(180f)
    }
  }

  companion object {
    @JvmField
    var thumbSizeInDp = 28f
    @ColorInt
    val thumbColor = GroupLayer.defaultColorResId()
  }
}
