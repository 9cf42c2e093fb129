/*
 * Draws the view's text as a glyph outline path instead of through the normal text layout. On each
 * draw, the current text color and typeface go into drawPaint, and the text path is built into
 * drawPath. Its bounds are measured into drawBounds, and the canvas is then scaled and shifted so
 * the path sits centered in the view. All three fields are reused on every draw. setLayerType is
 * final, so the call in init cannot reach a subclass override.
 */
package ly.img.android.pesdk.ui.model

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import app.geometry.MultiRect

/**
 * A TextView which draws itself with "HIGH-QUALITY". This component will store texts
 * in [android.graphics.Path].
 */
open class FontStyleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    val drawBounds: MultiRect = MultiRect.obtain()
    val drawPaint: TextPaint
    val drawPath: Path

    init {
        includeFontPadding = false

        if (Build.VERSION.SDK_INT < 28) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        drawPaint = TextPaint().also {
            it.style = Paint.Style.FILL
        }

        drawPath = Path()
    }

    final override fun setLayerType(layerType: Int, paint: Paint?) {
        super.setLayerType(layerType, paint)
    }

    /**
     * super.draw is never called, so this view paints only the text path, with no background,
     * compound drawables or regular text layout.
     */
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        // Uses the color for the view's current drawable state, falling back to the default color.
        drawPaint.color = textColors.getColorForState(drawableState, textColors.defaultColor)
        drawPaint.typeface = typeface
        // The text path is built at ten times the text size and scaled back down when drawn.
        drawPaint.textSize = textSize * 10f
        val str = text.toString()
        drawPaint.getTextPath(str, 0, str.length, 0F, 0F, drawPath)
        drawPath.computeBounds(drawBounds, false)
        // Example: width 200, 10x path left 5 and width 400: translate x is -5 + (200 - 400) / 2 =
        // -105, so the path spans -100..300 centered on 100. Scaling by 0.1 around 100 then leaves
        // it spanning 80..120.
        canvas.scale(0.1f, 0.1f, (width / 2f), (height / 2f))
        canvas.translate(
                -drawBounds.left + (width - drawBounds.width) / 2f,
                -drawBounds.top + (height - drawBounds.height) / 2f)
        canvas.drawPath(drawPath, drawPaint)
    }
}
