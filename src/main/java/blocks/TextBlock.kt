/*
 * Lays a line of words out as a single text segment spanning the frame's width, with a height
 * chosen to keep the rendered text's aspect ratio. refresh sets the height before the base refresh
 * runs, and createSegments makes the one segment from the joined words. textRect fits the measured
 * text into a segment's frame, and draw paints each segment at size 1000 into that rect.
 */
package blocks

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import app.geometry.MultiRect
import attributes.TextAttributes
import layout.LayoutBlock
import layout.Segment
import render.TextDrawer
import text.TextLine
import text.TextPathRenderer

/**
 * A line of words that fills the width of its text frame: the height follows from the text's
 * aspect, measured at a font size of 1000.
 */
open class TextBlock(words: TextLine, width: Float, attributes: TextAttributes) :
    LayoutBlock(words, width, attributes) {

    var color: Int
        get() = attributes().color
        set(value) {
            attributes().color = value
        }

    var flipped = false

    /**
     * The words joined by single spaces. Both the height measurement and the segment use this
     * string.
     */
    private val text: String
        get() = words().joinToString(" ")

    override fun refresh() {
        // The height is set before the base refresh runs, so that refresh works with the new
        // height.
        size.height = textHeight()
        super.refresh()
    }

    /** The height at which the text fills the width of the text frame. */
    protected open fun textHeight(): Float {
        val textBounds = TextPathRenderer(attributes().font).drawTextToPath(text, 1000f)
        // Scales the measured aspect to the frame width. For example, text measured 4000 wide and
        // 1000 high in a 300-wide frame gives a height of 75.
        val height = textFrame().width * textBounds.height / textBounds.width
        // The bounds are recycled once their width and height have been read, and are not used
        // afterwards.
        textBounds.recycle()
        return height
    }

    override fun createSegments(): MutableList<Segment> =
        mutableListOf(Segment(text, MultiRect.obtainCopy(textFrame()), attributes().font))

    /**
     * The rect the segment's text takes at the given font size, fitted into the segment's frame
     * with its aspect kept, placed by the alignment and centred vertically.
     */
    fun textRect(segment: Segment, fontSize: Float): MultiRect {
        val textBounds = TextPathRenderer(segment.font).drawTextToPath(segment.text, fontSize)
        val frame = segment.frame
        val rect = MultiRect.fitInto(textBounds.width.toDouble(), textBounds.height.toDouble(),
            frame.width.toDouble(), frame.height.toDouble())
        textBounds.recycle()
        // LEFT puts the fitted rect against the frame's left edge and RIGHT against its right
        // edge; any other alignment centres it.
        val left = when (attributes().alignment) {
            Paint.Align.LEFT -> frame.left
            Paint.Align.RIGHT -> frame.right - rect.width
            else -> frame.centerX() - rect.width / 2
        }
        rect.offsetTo(left, frame.centerY() - rect.height / 2)
        return rect
    }

    override fun draw(canvas: Canvas) {
        val paint = TextPaint().apply {
            typeface = attributes().font.typeface
            isAntiAlias = true
            // Matches the size textRect measures at in the loop below, so the paint and the rect
            // agree.
            textSize = 1000f
            color = attributes().color
        }
        segments().forEach { segment ->
            val rect = textRect(segment, 1000f)
            TextDrawer.drawText(canvas, segment.text, paint, rect, true)
            // The caller of textRect owns the rect it returns, so each one is recycled after
            // drawing.
            rect.recycle()
        }
    }
}
