/*
 * Draws a single image as a layout block that holds no text. The block is built from an empty
 * TextLine with the default attributes, and its height comes from the constructor rather than from
 * text layout. createSegments reports one empty-text segment covering the text frame, and draw
 * paints the chosen image into that same frame, tinted with the attribute color.
 */
package sticker

import android.graphics.Canvas
import android.graphics.Paint
import drawing.ImageDrawer
import drawing.FitMode
import app.geometry.MultiRect
import layout.LayoutBlock
import layout.Segment
import ly.img.android.pesdk.backend.decoder.ImageSource
import res.Drawables
import attributes.TextAttributes
import text.TextLine

open class DecorativeImageSticker(
    width: Float,
    height: Float,
    private val image: ImageSource = decorativeImage1,
    private val drawingModeAspectFit: Boolean = false
) : LayoutBlock(TextLine(), width, TextAttributes.DEFAULT) {
    init {
        // Overrides the height the base block would compute, so the sticker keeps the height
        // passed in.
        size.height = height
    }

    override fun createSegments(): MutableList<Segment> {
        return mutableListOf(
            Segment(
                "",
                MultiRect.obtainCopy(textFrame()),
                attributes().font
            )
        )
    }

    override fun draw(canvas: Canvas) {
        ImageDrawer.drawImage(
            canvas,
            image,
            textFrame(),
            Paint().apply {
                isAntiAlias = true
                isFilterBitmap = true
                ImageDrawer.applyColor(this, attributes().color)
            },
            if (drawingModeAspectFit) {
                FitMode.CENTER
            } else {
                FitMode.FIT
            }
        )
    }

    companion object {
        /**
         * Seven preset images from Drawables; decorativeImage1 is the constructor default.
         */
        @JvmField
        val decorativeImage1 =
            ImageSource.create(Drawables.decorativeImage1)
        @JvmField
        val decorativeImage2 =
            ImageSource.create(Drawables.decorativeImage2)
        @JvmField
        val decorativeImage3 =
            ImageSource.create(Drawables.decorativeImage3)
        @JvmField
        val decorativeImage4 =
            ImageSource.create(Drawables.decorativeImage4)
        @JvmField
        val decorativeImage5 =
            ImageSource.create(Drawables.decorativeImage5)
        @JvmField
        val decorativeImage6 =
            ImageSource.create(Drawables.decorativeImage6)
        @JvmField
        val decorativeImage7 =
            ImageSource.create(Drawables.decorativeImage7)
    }
}
