/*
 * Draws grey-box loading placeholders that sit in the text layout as a block with no text. The
 * constructor passes the width to the superclass and then sets the height and skew. createSegments
 * reports one empty-text segment covering the whole frame. draw chooses the geometry from
 * shapeType and measures every piece from getBounds(). The temporary rects come from the MultiRect
 * pool and are recycled after drawing, and the fill Paint is built lazily on first use.
 */
package loading

import android.graphics.Canvas
import android.graphics.Paint
import app.geometry.MultiRect
import attributes.TextAttributes
import layout.LayoutBlock
import text.TextLine
import layout.Segment

class PlaceholderShape(
    width: Float,
    height: Float,
    shearingAngle: Float = 0f,
    private val shapeType: ShapeType,
) : LayoutBlock(
        textLine = TextLine(),
        width = width,
        att = TextAttributes.DEFAULT,
    ) {
    enum class ShapeType {
        rect,
        doubleRect,
        doubleRectFirstPunctuated,
        doubleRectSecondPunctuated,
        longLine,
        longAndShortLine,
    }

    /**
     * Height and skew are set here, after the superclass constructor has run, because only the
     * width goes through LayoutBlock's constructor.
     */
    init {
        size.height = height
        skew = shearingAngle
    }

    /**
     * Returns a single segment with empty text, built from frame() via MultiRect.obtainCopy, so
     * layout treats the whole placeholder as one unit.
     */
    override fun createSegments(): List<Segment> =
        listOf(
            Segment(
                text = "",
                frame = MultiRect.obtainCopy(frame()),
                font = attributes().font,
            ),
        )

    /**
     * lazy means the color is read from attributes() once, on first access; later attribute
     * changes do not reach this Paint.
     */
    private val paintProvider =
        lazy {
            Paint().apply {
                isFilterBitmap = true
                isAntiAlias = true
                color = attributes().color
                style = Paint.Style.FILL
            }
        }
    val paint: Paint by paintProvider

    override fun draw(canvas: Canvas) {
        when (shapeType) {
            ShapeType.rect -> {
                canvas.drawRect(getBounds(), paint)
            }
            ShapeType.longLine -> {
                // Fills the top half of the bounds as a pill, with a corner radius of half its
                // height; bounds 40 tall give a bar 20 tall with radius 10.
                val singleHeight = getBounds().height / 2
                val mrect = MultiRect.obtain()
                mrect.apply {
                    top = getBounds().top
                    left = getBounds().left
                    right = left + getBounds().width
                    bottom = top + singleHeight
                }
                canvas.drawRoundRect(mrect, mrect.height / 2, mrect.height / 2, paint)
                mrect.recycle()
            }
            ShapeType.longAndShortLine -> {
                // Splits the height into fifths; at height 50, the long bar spans top+10 to top+20
                // at full width, and the short bar is 7.5 tall, sits on the bottom edge and spans
                // centerX ± width/4.
                val singleHeight = getBounds().height / 5f
                val singleShortHeight = singleHeight * 0.75f
                val mrect = MultiRect.obtain()
                mrect.apply {
                    top = getBounds().top + singleHeight
                    left = getBounds().left
                    right = left + getBounds().width
                    bottom = top + singleHeight
                }
                val mrect1 = MultiRect.obtain()
                mrect1.apply {
                    top = getBounds().bottom - singleShortHeight
                    left = getBounds().centerX() - getBounds().width / 4f
                    right = getBounds().centerX() + getBounds().width / 4f
                    bottom = top + singleShortHeight
                }
                canvas.drawRoundRect(
                    mrect,
                    mrect.height() / 2,
                    mrect.height() / 2,
                    paint,
                )
                canvas.drawRoundRect(
                    mrect1,
                    mrect1.height() / 2,
                    mrect1.height() / 2,
                    paint,
                )
                mrect.recycle()
                mrect1.recycle()
            }

            ShapeType.doubleRect,
            ShapeType.doubleRectFirstPunctuated,
            ShapeType.doubleRectSecondPunctuated,
            -> {
                // Uses thirds, with bars in the top and bottom thirds and a gap between them; at
                // height 30 the bars cover 0–10 and 20–30.
                val singleHeight = getBounds().height / 3
                val mrect = MultiRect.obtain()
                mrect.apply {
                    top = getBounds().top
                    left = getBounds().left
                    right = left + getBounds().width
                    bottom = top + singleHeight
                }
                val mrect1 = MultiRect.obtain()
                mrect1.apply {
                    top = getBounds().top + singleHeight * 2
                    left = getBounds().left
                    right = left + getBounds().width
                    bottom = top + singleHeight
                }
                when (shapeType) {
                    ShapeType.doubleRect -> {
                        canvas.drawRect(mrect, paint)
                        canvas.drawRect(mrect1, paint)
                    }

                    ShapeType.doubleRectFirstPunctuated -> {
                        drawDots(mrect, canvas)
                        canvas.drawRect(mrect1, paint)
                    }

                    ShapeType.doubleRectSecondPunctuated -> {
                        canvas.drawRect(mrect, paint)
                        drawDots(mrect1, canvas)
                    }

                    else -> {
                        // Not reachable, because the outer branch admits only the three double
                        // variants.
                        throw RuntimeException()
                    }
                }
                mrect.recycle()
                mrect1.recycle()
            }
        }
    }

    // Draws a row of dots along the vertical center of the rect.
    private fun drawDots(
        mrect: MultiRect,
        canvas: Canvas,
    ) {
        // The radius is half the rect height, so each dot fills the bar's height. Centers start
        // one radius in and advance four radii, leaving a one-diameter gap between dots. For
        // height 10 and a rect from 0 to 60, the centers are 5, 25 and 45, and the loop stops at
        // 65 because it is not below 55.
        val step = mrect.height / 2
        val left = mrect.left + step
        val right = mrect.right - step
        val centerY = mrect.centerY()
        var i = left
        while (i < right) {
            canvas.drawCircle(i.toFloat(), centerY.toFloat(), step.toFloat(), paint)
            i += 4 * step
        }
    }
}
