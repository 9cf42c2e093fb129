/*
 * Draws a filled circle with an outline, centred in the view, in colours from state lists read
 * from theme attributes in the constructor. drawableStateChanged turns those lists into the
 * current stroke and fill colours. onDraw uses one shared Paint for both circles, setting the fill
 * style first and the stroke style second.
 */
package ly.img.android.pesdk.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat
import kv.StyleableIds

/**
 * View representing the Circle showing the CropOption
 */
class CropMaskView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val density = resources.displayMetrics.density

    /**
     * These stay 0 when no colour state list was found, and each one is the fallback when a list
     * has no entry for the current state.
     */
    private var strokeColor = 0
    private var fillColor = 0

    internal var strokeColorStateList: ColorStateList? = null
    internal var fillColorStateList: ColorStateList? = null

    init {
        setWillNotDraw(false)
        val style =
            context.theme.obtainStyledAttributes(attrs, StyleableIds.attrs, defStyleAttr, 0)
        val tmp = TypedValue()
        if (style.getValue(StyleableIds.strokeColorAttr, tmp)) {
            strokeColorStateList =
                    ResourcesCompat.getColorStateList(resources, tmp.resourceId, context.theme)
        }
        if (style.getValue(StyleableIds.fillColorAttr, tmp)) {
            fillColorStateList =
                    ResourcesCompat.getColorStateList(resources, tmp.resourceId, context.theme)
        }
        style.recycle()
        // Resolves the initial colours from the lists just read.
        drawableStateChanged()
    }

    val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val drawableState = drawableState
        strokeColorStateList?.apply {
            strokeColor = getColorForState(drawableState, strokeColor)
        }
        fillColorStateList?.apply {
            fillColor = getColorForState(drawableState, fillColor)
        }
    }

    companion object;

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        paint.apply {
            color = fillColor
            style = Paint.Style.FILL
            strokeWidth = 0f
        }

        // lineWidth is half a dp. The radius below comes from the width alone: (width / 2 − the
        // largest of left, top and bottom padding) × 0.65, so width 200 with padding 10 gives
        // 58.5.
        val lineWidth = 0.5f * density
        // Draw fill of circle

        var halfShortSide = (
                width / 2F - maxOf(
                    paddingLeft, paddingTop, paddingBottom
                )
                ) * .65f

        // The centre is the view's centre and does not depend on padding.
        var centered1Circle = width / 2f
        var centered2Circle = height / 2f

        // The fill radius is one line width smaller than the outline's, so at density 2 the fill
        // ends 1 px inside the stroke's centre line.
        canvas?.drawCircle(
            centered1Circle,
            centered2Circle,
            halfShortSide - lineWidth,
            paint
        )

        // Draw stroke of circle
        paint.apply {
            color = strokeColor
            style = Paint.Style.STROKE
            strokeWidth = lineWidth
        }
        canvas?.drawCircle(
            centered1Circle,
            centered2Circle,
            halfShortSide,
            paint
        )


    }
}
