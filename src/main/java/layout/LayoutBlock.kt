/*
 * A base block whose subclasses supply segments and drawing. The block caches its segments until
 * refresh rebuilds them, and it hands out one reused rect as its frame.
 */
package layout

import android.graphics.Canvas
import app.geometry.MultiRect
import attributes.TextAttributes
import text.TextLine

/**
 * One block of a layout, e.g. a line of text or an image, as wide as the layout's content.
 * Its height is set by the block itself; [refresh] builds its segments.
 */
open class LayoutBlock(textLine: TextLine, width: Float, att: TextAttributes) {

    private val words = textLine
    val style: TextAttributes = att
    /**
     * The height starts at 0 until something sets it.
     */
    val size = Size(width, 0f)

    /** Vertical skew the renderer applies to the block. */
    var skew: Float = 0f

    private val frameRect = MultiRect.obtainPermanent()
    private var segmentList: List<Segment>? = null

    fun words(): TextLine = words

    fun attributes(): TextAttributes = style

    /** The whole block, from (0, 0) to its size. The rect is reused by every call. */
    fun frame(): MultiRect = frameRect.apply { set(0f, 0f, size.width, size.height) }

    /**
     * Returns the same shared rect as frame(), set to the current size.
     */
    fun getBounds(): MultiRect = frame()

    /** The part of the block that holds the text. */
    open fun textFrame(): MultiRect = frame()

    open fun createSegments(): List<Segment> = emptyList()

    /**
     * Built on the first call and kept; later calls return the same list until refresh.
     */
    fun segments(): List<Segment> = segmentList ?: createSegments().also { segmentList = it }

    /** Measures the block again and rebuilds its segments. */
    open fun refresh() {
        segmentList = createSegments()
    }

    open fun drawBackground(canvas: Canvas) {}

    /**
     * By default, drawing the content is draw(), which does nothing here.
     */
    open fun drawContent(canvas: Canvas) = draw(canvas)

    open fun drawForeground(canvas: Canvas) {}

    open fun draw(canvas: Canvas) {}
}
