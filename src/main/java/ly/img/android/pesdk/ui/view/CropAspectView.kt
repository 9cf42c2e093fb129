/*
 * Draws a rectangle with a given width-to-height ratio, filled and outlined in colours that follow
 * the view's drawable state. The constructor reads optional stroke and fill colour state lists
 * from the theme and resolves them through drawableStateChanged, which the framework calls again
 * when the state changes. onDraw then paints the fill and the outline with one shared Paint,
 * resetting its colour, style and width before each pass. Setting aspect triggers a redraw.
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
import app.geometry.MultiRect
import kotlin.math.floor
import kv.StyleableIds

/**
 * View representing the Aspects of the CropOption
 */
class CropAspectView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val density = resources.displayMetrics.density

    /**
     * These are the colours resolved for the current state. They stay 0 when no state list was
     * found, and each one is the fallback passed to getColorForState.
     */
    private var strokeColor = 0
    private var fillColor = 0

    internal var strokeColorStateList: ColorStateList? = null
    internal var fillColorStateList: ColorStateList? = null

    /**
     * Width-to-height ratio handed to MultiRect.fitInto against a height of 1.0. The setter
     * invalidates the view so the new shape is drawn.
     */
    var aspect = 0f
        set(value) {
            field = value
            invalidate()
        }

    init {
        // Without this flag a plain View may skip onDraw.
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
        // Sets strokeColor and fillColor from the lists just read, so they are ready before the
        // first draw.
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

        // Half a density-independent pixel, for example 1.0 px at density 2. The fill area shrinks
        // by this width and shifts by floor(padding + width / 2), so with padding 8 the shift is
        // floor(8.5) = 8.
        val lineWidth = 0.5f * density
        // Draw fill of shape
        MultiRect.fitInto(
            aspect.toDouble(),
            1.0,
            width - paddingLeft - paddingRight - lineWidth.toDouble(),
            height - paddingTop - paddingBottom - lineWidth.toDouble()
        ).apply {
            offset(
                floor(paddingLeft + lineWidth / 2.0).toFloat(),
                floor(paddingTop + lineWidth / 2.0).toFloat()
            )
            canvas?.drawRect(this, paint)
            recycle()
        }

        paint.apply {
            color = strokeColor
            style = Paint.Style.STROKE
            strokeWidth = lineWidth
        }

        // Draw stroke of shape
        MultiRect.fitInto(
            aspect.toDouble(),
            1.0,
            width - paddingLeft - paddingRight - 0.0,
            height - paddingTop - paddingBottom - 0.0
        ).apply {
            // The outline uses the full padded area, so its stroke centre line lies half a line
            // width outside the fill's edge.
            offset(paddingLeft.toFloat(), paddingTop.toFloat())
            canvas?.drawRect(this, paint)
            recycle()
        }
    }
}
