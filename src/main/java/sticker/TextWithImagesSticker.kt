/*
 * Lays out text flanked by one or two images and draws both. textFrame narrows the text area by
 * the image width on the image's side, or on both sides when rightImage is set. createSegments
 * appends one or two image segments after the base text segments, and draw reads them by index, so
 * text must stay first. Image sizes come from computeImageLayout, fitted to the first text line
 * measured at size 1000.
 */
package sticker

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import blocks.TextBlock
import drawing.ImageDrawer
import drawing.FitMode
import app.geometry.MultiRect
import layout.ImageFitSolver
import layout.ImageLayout
import layout.Segment
import ly.img.android.pesdk.backend.decoder.ImageSource
import size.ImageSize
import render.TextDrawer
import attributes.TextAttributes
import text.TextPathRenderer
import text.TextLine

open class TextWithImagesSticker(
    words: TextLine,
    width: Float,
    attributes: TextAttributes,
    private val leftImage: ImageSource? = null,
    private val rightImage: ImageSource? = null,
    private val imagePosition: ImagePosition = ImagePosition.left
) : TextBlock(words, width, attributes) {
    enum class ImagePosition {
        left, right
    }

    override fun createSegments(): MutableList<Segment> {
        val segments = super.createSegments()
        val clone = MultiRect.obtain().apply {
            top = frame().top
            left = frame().left
            right = left + computeImageLayout().width
            bottom = top + computeImageLayout().height
        }
        // With a single image on the right, the rectangle moves right by the narrowed text width,
        // past the text area.
        if (rightImage == null && imagePosition == ImagePosition.right) {
            clone.offset(textFrame().width, 0f)
        }
        segments.add(Segment("stickerClock", clone, attributes().font))

        // Second image: with a 300-wide text segment and 50-wide images, the copy moves 250 to the
        // right of the first image.
        if (rightImage != null) {
            segments.firstOrNull()?.let { textSegment ->
                val cloneTwo = MultiRect.obtainCopy(clone)
                // Moves the copy by the text-segment width minus the image width horizontally; it
                // keeps the first image's top.
                cloneTwo.offset(textSegment.frame.width - clone.width, 0f)
                segments.add(Segment("stickerClock", cloneTwo, attributes().font))
            }
        }
        return segments
    }

    override fun textFrame(): MultiRect {
        val textFrame = MultiRect.obtainCopy(super.textFrame())
        val imageLayout = computeImageLayout()

        // With 50-wide images, a base text frame spanning 0 to 400 becomes 50..400 for a left
        // image, 0..350 for a right one, and 50..350 with both.
        if (rightImage == null) {
            if (imagePosition == ImagePosition.left) {
                textFrame.left += imageLayout.width
            } else {
                textFrame.right -= imageLayout.width
            }
        } else {
            textFrame.left += imageLayout.width
            textFrame.right -= imageLayout.width
        }

        return textFrame
    }

    override fun draw(canvas: Canvas) {
        val textSegment = segments()[0]
        val imageSegment = segments()[1]

        canvas.save()
        canvas.apply {
            val words = textSegment.text
            val font = TextPathRenderer(textSegment.font)

            val textPaint = TextPaint().apply {
                typeface = font.typeface
                isAntiAlias = true
                isFilterBitmap = true
                textAlign = Paint.Align.LEFT

                // This later assignment replaces Paint.Align.LEFT, so the alignment from the
                // attributes is the one used.
                textAlign = attributes().alignment
                textSize = 1000f
                color = attributes().color
            }
            TextDrawer.drawText(this, words, textPaint, textRect(textSegment, 1000f), true)
        }
        canvas.restore()

        val imagePaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            ImageDrawer.applyColor(this, attributes().color)
        }

        // The first image always goes into segment 1, drawn from a copy of its frame that is
        // recycled afterwards.
        leftImage?.let { image ->
            val passRect = MultiRect.obtainCopy(imageSegment.frame)
            ImageDrawer.drawImage(canvas, image, passRect, imagePaint, FitMode.FIT)
            passRect.recycle()
        }

        if (segments().size > 2) {
            val imageSegment2 = segments()[2]
            // Moves the stored third segment in place to the text segment's right edge, replacing
            // the horizontal position set in createSegments.
            imageSegment2.frame.offsetTo(segments()[0].frame.right, imageSegment2.frame.top)
            rightImage?.let { image ->
                val passRect2 = MultiRect.obtainCopy(imageSegment2.frame)
                ImageDrawer.drawImage(canvas, image, passRect2, imagePaint, FitMode.FIT)
                passRect2.recycle()
            }
        }
    }

    fun computeImageLayout(): ImageLayout {
        val sourceImageSize: ImageSize = leftImage?.size ?: ImageSize.ZERO
        // With no first line, the source image size is returned unscaled.
        val firstLine = words().splitIntoLines(1).firstOrNull() ?: return ImageLayout(sourceImageSize)
        val textLayout = TextPathRenderer(attributes().font)
        val textFrame = textLayout.drawTextToPath(firstLine, 1000f)
        // With two images the fit is solved for a combined width, then split: a 100x50 source is
        // fitted as 200x50, and a [120, 30] result gives each image 60x30.
        val div = if (rightImage != null) 2 else 1
        val layoutSize = ImageFitSolver.fit(
            frame().width,
            sourceImageSize.width.toFloat() * div,
            sourceImageSize.height.toFloat(),
            textFrame.width,
            textFrame.height
        )
        return ImageLayout(layoutSize[0] / div, layoutSize[1])
    }


}
