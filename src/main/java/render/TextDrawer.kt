/*
 * Measures the glyph outline's exact bounds instead of font metrics, then moves and optionally
 * scales the canvas so those bounds land on the rect.
 */
package render

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import app.geometry.MultiRect

/**
 * Draws a one-line text into a rect.
 */
object TextDrawer {

    /**
     * With fit, the text's bounds are stretched to fill the rect; else the text keeps the paint's
     * size, its bounds' top left at the rect's top left.
     */
    fun drawText(canvas: Canvas, text: String, paint: Paint, rect: MultiRect, fit: Boolean) {
        val path = Path()
        paint.getTextPath(text, 0, text.length, 0f, 0f, path)
        val bounds = MultiRect.obtain()
        path.computeBounds(bounds, true)
        canvas.save()
        canvas.translate(rect.left, rect.top)
        // Empty or blank text gives zero-size bounds, so scaling is skipped to avoid dividing by
        // zero.
        if (fit && bounds.width > 0 && bounds.height > 0) {
            canvas.scale(rect.width / bounds.width, rect.height / bounds.height)
        }
        // Issued last, so it applies first to the drawing: bounds 100 wide fitted into a rect 200
        // wide scale x by 2 from the rect's corner.
        canvas.translate(-bounds.left, -bounds.top)
        canvas.drawText(text, 0f, 0f, paint)
        canvas.restore()
        bounds.recycle()
    }
}
