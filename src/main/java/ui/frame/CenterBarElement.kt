/*
 * Adds two short upright bars to the corner frame, one on the left edge and one on the right, laid
 * out by layoutChildren after the frame has placed its corners and edges.
 */
package ui.frame

import androidx.annotation.ColorInt

internal class CenterBarElement : FrameElement() {

  private val edges: List<LineElement>

  init {
    edges = attachAll(List(2) {
      LineElement(CornerElement.cornerColor, 2f * lineThickness).apply {
        width = thumbSizeInDp * density
        isEnabled = true
        setVisible(true)
        getScale()[0] = 0.5f
        getScale()[1] = 0.5f
        setRotation(90f)
      }
    }, getChildren())
    length = margin + thumbSizeInDp * density
    edges[0].colorResId = thumbColor
    edges[1].colorResId = thumbColor
  }

  override fun layoutChildren(width: Float, height: Float) {
    super.layoutChildren(width, height)
    edges[0].apply {
      x = lineThickness / 2f
      // Centres the bar on the frame height: with height 200 and a bar width of 56, y is 72.
      y = height / 2f - this.width / 2f
    }
    edges[1].apply {
      x = lineThickness / 2f + width
      y = height / 2f - this.width / 2f
    }
  }

  companion object {
    @JvmField
    var thumbSizeInDp = 28f
    @ColorInt
    @JvmField
    val thumbColor = GroupLayer.defaultColorResId()
  }
}
