package ui.frame

import androidx.annotation.ColorInt

/**
 * The frame element is a element group of a configurable frame with corners
 */
internal open class FrameElement : GroupLayer() {
  /** The top left corner of the frame */
  private val topLeftCorner: BaseElement
  /** The top right corner of the frame */
  private val topRightCorner: BaseElement
  /** The bottom left corner of the frame */
  private val bottomLeftCorner: BaseElement
  /** The bottom right corner of the frame */
  private val bottomRightCorner: BaseElement
  /** List of edges of the frame */
  private val edges: List<LineElement>

  /** How far the element reaches out past the frame's edge. */
  var length = 0f

  /** The smallest gap kept between the frame's edge and what sits outside it: its padding. */
  val margin get() = extraPaddingDp * density

  init {
    topLeftCorner = attach(CornerElement(CornerElement.CornerPosition.TOP_LEFT).apply {
      colorResId = topLeftColor
    }, getChildren())
    topRightCorner = attach(CornerElement(CornerElement.CornerPosition.TOP_RIGHT).apply {
      colorResId = topRightColor
    }, getChildren())
    bottomLeftCorner = attach(CornerElement(CornerElement.CornerPosition.BOTTOM_LEFT).apply {
      colorResId = bottomLeftColor
    }, getChildren())
    bottomRightCorner = attach(CornerElement(CornerElement.CornerPosition.BOTTOM_RIGHT).apply {
      colorResId = bottomRightColor
      id = SCALE_ELEMENT_ID
    }, getChildren())

    // Edge order matters to layoutChildren: 0 top, 1 bottom, 2 left, 3 right.
    edges = attachAll(List(4) {
      LineElement(thicknessInDp = lineThicknessDp)
    }, getChildren())

    // Smallest frame that fits two corners plus an inset gap on each side; with 14dp corners and a
    // 5dp inset that is 38dp times density.
    minWidth = 2f * (CornerElement.cornerWidthDp + cornerInsetDp) * density
    setMinHeight(2f * (CornerElement.cornerHeightDp + cornerInsetDp) * density)
    getScale()[0] = 0.5f
    getScale()[1] = 0.5f
  }

  /**
   * The top left corner stays at its default position; the other three are placed from width and
   * height, so the frame spans 0..width by 0..height.
   */
  override fun layoutChildren(width: Float, height: Float) {
    // position the corners relative to the top left one
    topRightCorner.apply {
      x = width
      y = 0f
    }
    bottomRightCorner.apply {
      x = width
      y = height
    }
    bottomLeftCorner.apply {
      x = 0f
      y = height
    }

    // top edge
    edges[0].apply {
      // Edges start and stop one inset short of each corner, leaving a gap between corner and
      // line.
      val topLeftRect = topLeftCorner.rect
      val topRightRect = topRightCorner.rect
      // Both ends take the corner's top, so the line stays horizontal.
      layoutLine(
        topLeftRect.right + cornerInsetDp * density, topLeftRect.top,
        topRightRect.left - cornerInsetDp * density, topRightRect.top,
        LineElement.LineAlignment.TOP
      )
      // The corner rects come from a pool and are released once the line is laid out.
      topLeftRect.recycle()
      topRightRect.recycle()
    }

    // bottom edge
    edges[1].apply {
      val bottomLeftRect = bottomLeftCorner.rect
      val bottomRightRect = bottomRightCorner.rect
      layoutLine(
        bottomLeftRect.right + cornerInsetDp * density, bottomLeftRect.bottom,
        bottomRightRect.left - cornerInsetDp * density, bottomRightRect.bottom,
        LineElement.LineAlignment.TOP
      )
      bottomLeftRect.recycle()
      bottomRightRect.recycle()
    }

    // left edge
    edges[2].apply {
      val topLeftRect = topLeftCorner.rect
      val bottomLeftRect = bottomLeftCorner.rect
      // With TOP alignment the line is drawn from this point, and its rotation follows the given
      // direction.
      layoutLine(
        topLeftRect.left, topLeftRect.bottom + cornerInsetDp * density,
        bottomLeftRect.left, bottomLeftRect.top - cornerInsetDp * density,
        LineElement.LineAlignment.TOP
      )
      topLeftRect.recycle()
      bottomLeftRect.recycle()
    }

    // right edge
    edges[3].apply {
      val topRightRect = topRightCorner.rect
      val bottomRightRect = bottomRightCorner.rect
      // Drawn from bottom to top, the reverse of the left edge, which mirrors its rotation.
      layoutLine(
        bottomRightRect.right, bottomRightRect.top - cornerInsetDp * density,
        topRightRect.right, topRightRect.bottom + cornerInsetDp * density,
        LineElement.LineAlignment.TOP
      )
      topRightRect.recycle()
      bottomRightRect.recycle()
    }
  }

  /**
   * The padding is added on both sides: 8dp times density, counted twice.
   */
  override fun getPreferredWidth() = super.getPreferredWidth() + extraPaddingDp * density * 2f
  override fun getPreferredHeight() = super.getPreferredHeight() + extraPaddingDp * density * 2f

  companion object {
    /** The id of the bottom right corner, which scales what the frame holds. */
    const val SCALE_ELEMENT_ID = -1
    private const val extraPaddingDp = 8f
    private const val cornerInsetDp = 5f
    private const val lineThicknessDp = 2f
    /**
     * Reports the thickness in dp even though the name has no unit.
     */
    val lineThickness: Float
      get() = lineThicknessDp

    @ColorInt
    private val topLeftColor = GroupLayer.defaultColorResId()
    @ColorInt
    private val topRightColor = GroupLayer.defaultColorResId()
    @ColorInt
    private val bottomLeftColor = GroupLayer.defaultColorResId()
    @ColorInt
    private val bottomRightColor = GroupLayer.defaultColorResId()
  }
}
