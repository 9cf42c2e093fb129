/*
 * Shows a draggable icon decoded from a drawable resource and measures touch distance to its
 * anchor point. The type picks the anchor: horizontally centred, and either centred or at the
 * bottom vertically. Its size starts as the bitmap's pixel size.
 */
package ui.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import app.geometry.MultiRect
import license.AppContext as AppContext2
import ly.img.android.pesdk.utils.ImageUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TransformedVector

/**
 * Element that represents a icon where should be draggable.
 */
internal class ThumbElement(

  private val type: ThumbType,
  @DrawableRes paddingThumpRes: Int
) : BaseElement() {

  enum class ThumbType {
    /** Thumb is snapped at center position */
    CENTER,
    /** Thumb is snapped at bottom position */
    BOTTOM
  }

  /**
   * Decoded before init runs, because init reads its width and height.
   */
  private val paddingThumpBitmap: Bitmap = ImageUtils.decodeBitmap(AppContext2.context, paddingThumpRes)

  init {
    when (type) {
      ThumbType.CENTER -> {
        getScale()[0] = 0.5f
        getScale()[1] = 0.5f
      }
      ThumbType.BOTTOM -> {
        getScale()[0] = 0.5f
        getScale()[1] = 1f
      }
    }

    width = paddingThumpBitmap.width.toFloat()
    height = paddingThumpBitmap.height.toFloat()
    isEnabled = true
  }

  override fun drawContent(canvas: Canvas) {
    // Draws at the bitmap's own pixel size, not at width and height, so a width set later by an
    // owner does not change the drawn icon.
    val rect = MultiRect.obtainFromInts(0, 0, paddingThumpBitmap.width, paddingThumpBitmap.height)
    canvas.drawBitmap(paddingThumpBitmap, null, rect, paint)
    rect.recycle()
  }

  override fun distanceToPoint(vectorPos: TransformedVector): Float {
    // Distance from the touch, mapped into this element's own space, to its origin.
    val tmp = TransformedVector.obtain().apply {
      setRotationOffset(baseRotation)
      setSourceFromPoint(vectorPos.sourceX, vectorPos.sourceY)
    }

    /* Every point could hit */
    val distance: Float = MathUtils.distance(0f, 0f, tmp.sourceX, tmp.sourceY)

    tmp.recycle()
    return distance
  }

  override fun getDefaultColor() = defaultThumbColor

  companion object {
    @ColorInt
    @JvmField
    var defaultThumbColor = Color.WHITE
  }

}
