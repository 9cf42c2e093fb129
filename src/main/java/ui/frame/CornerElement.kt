/*
 * Draws one L-shaped corner mark of the frame and reports how far a touch is from its vertex. A
 * single path, down the left side and along the top, serves all four corners, and getRotation adds
 * a quarter turn per position to orient it. Size comes from the shared dp values times density, so
 * the setters refuse changes.
 */
package ui.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import license.AppColors
import license.AppContext
import ly.img.android.pesdk.backend.layer.CropLayer
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TransformedVector

internal class CornerElement(private val type: CornerElement.CornerPosition) : BaseElement() {
  enum class CornerPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
  }

  /** Draw composition */
  private val path: Path = Path()

  /**
   * Runs after path is set up, as initialisers run in declaration order; the path keeps the sizes
   * in effect at construction.
   */
  init {
    isEnabled = true

    paint.color = cornerColor
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = CropLayer.edgeStrokeWidth * density
    path.apply {
      moveTo(0f, height)
      lineTo(0f, 0f)
      lineTo(width, 0f)
    }
  }

  override fun drawContent(canvas: Canvas) {
    canvas.drawPath(path, paint)
  }

  override var width: Float
    get() = cornerWidthDp * density
    set(value) {
      throw RuntimeException("Set width is not supported, change EdgeUIElement.EDGE_WIDTH_IN_DP instead.")
    }

  override var height: Float
    get() = cornerHeightDp * density
    set(value) {
      throw RuntimeException("Set height is not supported, change EdgeUIElement.EDGE_HEIGHT_IN_DP instead.")
    }

  override fun getDefaultColor() = paint.color

  override fun getRotation(): Float {
    // Example: a TOP_RIGHT corner whose own rotation is 10 reports 100 degrees.
    return super.getRotation() + when (type) {
      CornerElement.CornerPosition.TOP_LEFT -> 0
      CornerElement.CornerPosition.TOP_RIGHT -> 90
      CornerElement.CornerPosition.BOTTOM_RIGHT -> 180
      CornerElement.CornerPosition.BOTTOM_LEFT -> 270
    }
  }

  override fun distanceToPoint(vectorPos: TransformedVector): Float {
    // Maps the touch into this corner's own unrotated space, so the distance to its origin, the
    // vertex of the L, is measured the same way for every corner.
    val tmp = TransformedVector.obtain().apply {
      setRotationOffset(baseRotation)
      setSourceFromPoint(vectorPos.sourceX, vectorPos.sourceY)
    }
    /** Every Point could hit */
    val distance = MathUtils.distance(0f, 0f, tmp.sourceX, tmp.sourceY)
    tmp.recycle()
    return distance
  }

  companion object {
    @JvmField
    var cornerWidthDp = 14f
    @JvmField
    var cornerHeightDp = 14f

    @ColorInt
    @JvmField
    var cornerColor = ResourcesCompat.getColor(AppContext.resources, AppColors.cornerColorRes, AppContext.themedContext.theme)
  }
}
