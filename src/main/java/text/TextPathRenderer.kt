/*
 * Turns a string into a vector outline using a reusable paint and path, then writes the outline's
 * bounds into a rectangle.
 */
package text

import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.text.TextPaint
import app.geometry.MultiRect
import asset.FontAsset

class TextPathRenderer(val typeface: Typeface) {
    constructor(font: FontAsset) : this(font.typeface)

    /**
     * Path and paint are built on first use without locking and reused by every call, so each call
     * overwrites the previous outline and text settings.
     */
    val path by lazy(LazyThreadSafetyMode.NONE) { Path() }

    val paint by lazy(LazyThreadSafetyMode.NONE) {
        TextPaint().apply {
            typeface = this@TextPathRenderer.typeface
            isAntiAlias = true
            isFilterBitmap = true
            textAlign = Paint.Align.LEFT
        }
    }

    fun drawTextToPath(
        str: String, fontSize: Float, destinationRect: MultiRect = MultiRect.obtain(),
        lineSpacing: Float = 1f, alignment: Paint.Align = Paint.Align.LEFT
    ): MultiRect {
        paint.run {
            textSize = fontSize
            textAlign = alignment
        }

        // Text is laid out with its baseline origin at (0,0), so glyph parts above the baseline
        // get negative y.
        paint.getTextPath(str, 0, str.length, 0f, 0f, path)

        path.computeBounds(destinationRect, true)

        // Only the height is scaled; for example, a 40-unit-tall outline with lineSpacing 1.5 gets
        // height 60.
        if (lineSpacing != 1f) {
            destinationRect.height *= lineSpacing
        }

        return destinationRect
    }

    companion object {

    }
}
