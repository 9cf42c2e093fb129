/*
 * Draws a straight stroke of fixed thickness from the local origin along the x axis and measures
 * touch distance to it. Owners place and turn it with layoutLine from two end points; the
 * thickness becomes its height.
 */
package ui.frame

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import kotlin.math.abs
import license.AppColors
import license.AppContext as AppContext2
import ly.img.android.pesdk.backend.layer.CropLayer
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TransformedVector

internal class LineElement constructor(
  @ColorInt color: Int = ResourcesCompat.getColor(AppContext2.resources, AppColors.lineColorRes, AppContext2.themedContext.theme),
  thicknessInDp: Float = CropLayer.edgeStrokeWidth
) : BaseElement() {

  @ColorInt
  var color: Int = color
    private set

  @ColorInt
  private val baseColor: Int = color

  init {
    getScale()[0] = 0f
    getScale()[1] = 0f

    height = thicknessInDp * density
    paint.color = color
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = thicknessInDp * density
  }

  override fun drawContent(canvas: Canvas) {
    paint.color = color
    canvas.drawLine(0f, 0f, width, 0f, paint)
  }

  public override var width: Float
    get() = super.width
    set(value) {
      super.width = value
    }

  override fun getDefaultColor() = baseColor


  override fun distanceToPoint(vectorPos: TransformedVector): Float {
    val tmp = TransformedVector.obtain().apply {
      setRotationOffset(baseRotation)
      setSourceFromPoint(vectorPos.sourceX, vectorPos.sourceY)
    }
    var distance = Float.MAX_VALUE

    // extend the hit area along the line when it is shorter than the touch radius
    val maxDistance = (touchRadiusDp * density - width).coerceAtLeast(0f)
    // Accepted x range: a touch radius of 20dp at density 2 is 40, so a line of width 30 gets
    // maxDistance 10 and accepts x from -10 to 40, while a line of width 100 gets 0 and accepts 0
    // to 100.
    val tmpEyeMax = maxDistance + width
    if (-maxDistance <= tmp.sourceX && tmp.sourceX <= tmpEyeMax) {
      // Zero inside the stroke band from 0 to height, otherwise the gap beyond it: height 4 and y
      // 10 give |2 - 10| - 2 = 6.
      distance = (abs(height / 2f - tmp.sourceY) - height / 2f).coerceAtLeast(0f)
    }

    tmp.recycle()
    return distance
  }

  enum class LineAlignment {
    TOP,
    CENTER,
    BOTTOM
  }

  fun layoutLine(xFrom: Float, yFrom: Float, xTo: Float, yTo: Float, type: LineAlignment) {
    x = xFrom
    y = yFrom + when (type) {
      LineAlignment.TOP -> 0f
      LineAlignment.CENTER -> height / 2f
      LineAlignment.BOTTOM -> height
    }
    getScale()[1] = when (type) {
      LineAlignment.TOP -> 0f
      LineAlignment.CENTER -> 0.5f
      LineAlignment.BOTTOM -> 1f
    }
    // Example: TOP from (10,5) to (70,5) puts the line at x 10, y 5 with width 60.
    width = MathUtils.distance(xFrom, yFrom, xTo, yTo)
    setRotation(MathUtils.angle(xFrom, yFrom, xTo, yTo) + 180)
  }
}
