/*
 * Renders laid-out text onto an Android canvas in two steps: generateLayout must run first,
 * attaching the ObviLix to the state handler and laying the text out at a reference width of 1000
 * units, and draw then reuses that stored layout. draw scales the 1000-unit layout to the
 * requested width, renders any overlay, stacks the blocks vertically, and when flipped cuts the
 * drawn text out of a filled rectangle.
 */
package text.layout

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import app.geometry.MultiRect
import app.geometry.Transformation
import app.obvilix.ObviLix
import blocks.TextBlock
import model.LayoutResult
import layout.Size
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import properties.LongProperty

/**
 * A [TextLayoutRenderer] manages the render process of a Text.
 */
class TextLayoutRenderer(private val stateHandler: StateHandler) {

    companion object;

    /**
     * Stays null until generateLayout runs; getScale and draw throw while it is null, and
     * hasLayout reports it.
     */
    private var layout: LayoutResult? = null
    private var startTime: Long = 0


    val paint: Paint by lazy {
        Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }

    /**
     * Returns the width-to-height ratio, so a 1000 by 250 layout gives 4.
     */
    fun getScale(): Float {
        val size = layout?.size ?: throw RuntimeException("generate layout first")
        return size.width / size.height
    }

    fun generateLayout(obviLix: ObviLix, text: String, time: Long) {
        startTime = time
        obviLix.attach(stateHandler)
        obviLix.setTime(time)
        layout = obviLix.layoutText(text, 1000f)
    }

    fun draw(canvas: Canvas, width: Float, opacity: Int, flipped: Boolean) {
        // The layout was built at width 1000, so a requested width of 500 gives a scale of 0.5.
        val scale = width / 1000f
        val textScale: Float = getScale()

        val layout = this.layout ?: throw RuntimeException("generate layout first")

        val finalWidth: Float = Math.round(width).toFloat()
        // The height follows from the ratio: with a width of 500 and a ratio of 4, this gives 125.
        val finalHeight: Float = Math.round(finalWidth / textScale).toFloat()

        val targetBounds = MultiRect.obtain()
        targetBounds.top = layout.bounds.top
        targetBounds.left = layout.bounds.left
        targetBounds.bottom = layout.bounds.bottom
        targetBounds.right = layout.bounds.right
        val scaledBounds = targetBounds.scaleXY(1000f, 1000f)

        // Spacing is multiplied by the same factor of 1000 as the bounds above.
        val spacing = layout.spacing * 1000
        val targetBlockY = scaledBounds.top

        // Paired with the restore in finally, so the scale applied below never reaches the caller
        // or the flipped rectangle.
        canvas.save()
        try {
            layout.overlay?.render(
                canvas,
                Size(finalWidth, finalHeight),
                layout.bounds,
                if (flipped) 0xffffffff.toInt() else opacity,
                LongProperty(startTime),
            )

            canvas.scale(scale, scale)
            var y = targetBlockY
            val transformation = Transformation.obtain()
            for (block in layout.blocks) {
                // Saving per block keeps each block's translate and skew from carrying into the
                // next block.
                canvas.save()
                transformation.reset()
                transformation.postTranslate(scaledBounds.left, y)
                transformation.postSkew(0f, block.skew)
                canvas.concat(transformation)
                // When flipped, the colours are forced to opaque white so the whole glyph area can
                // serve as a mask.
                block.style.opacity = if (flipped) 0xffffffff.toInt() else opacity
                block.style.shadowOpacity = if (flipped) 0xffffffff.toInt() else opacity
                if (block is TextBlock) {
                    block.color = if (flipped) 0xffffffff.toInt() else opacity
                    block.flipped = flipped
                }

                block.drawBackground(canvas)
                block.drawContent(canvas)
                block.drawForeground(canvas)

                canvas.restore()
                // Blocks stack downward, so a first block 100 high with spacing 20 puts the second
                // at top plus 120.
                y += block.size.height + spacing

            }
            transformation.recycle()

        } finally {
            canvas.restore()
        }
        if (flipped) {
            // With SRC_OUT, the fill survives only where nothing was drawn, leaving the text as a
            // hole; the extra pixel on each side covers rounding at the edges.
            val rect = MultiRect.obtainFromFloats(-1f, -1f, finalWidth + 1f, finalHeight + 1f)

            paint.run {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                color = opacity
            }
            canvas.drawRect(rect, paint)
            rect.recycle()
        }
    }

    fun hasLayout(): Boolean {
        return layout != null
    }
}
