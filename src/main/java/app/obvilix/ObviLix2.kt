/*
 * createLine sends every line to createBlock without masking. createBlock picks a banderole from a
 * seeded property and sizes the block from getLineHeight. BanderoleBlock keeps its text inside the
 * ribbon, and draw paints the ribbon and then the text, either outlined or cut out through layers.
 */
package app.obvilix

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Parcel
import app.geometry.MultiRect
import attributes.TextAttributes
import blocks.TextBlock
import layout.LayoutBlock
import model.Banderole
import properties.ListProperty
import properties.register
import text.TextLine

/**
 * A text design that sets its lines on banderoles: ribbons as wide as the line and
 * [getLineHeight] thousandths of it tall, the text fitted inside. A masked line cuts its text
 * out of a filled ribbon; other lines outline the ribbon around the text.
 */
abstract class ObviLix2 : ObviLix {

    enum class Masking { none, masked }

    private val banderoles: List<Banderole>

    /**
     * Registered after the base class's two properties, so its seed comes after theirs.
     */
    private val banderoleProvider: ListProperty<Banderole> = ListProperty({ banderoles }).register(propertyOwner)

    constructor(identifier: String, fonts: List<String>, banderoles: List<Banderole>) : super(identifier, fonts) {
        this.banderoles = banderoles
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Banderoles travel as enum constant names, so renaming a constant breaks reading parcels
        // that hold the old name.
        banderoles = parcel.createStringArrayList()!!.map { Banderole.valueOf(it) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeStringList(banderoles.map { it.name })
    }

    /** Height of a banderole line, in thousandths of its width. */
    open fun getLineHeight(words: TextLine): Int = 200

    override fun createLine(words: TextLine, index: Int, width: Float, attributes: TextAttributes): LayoutBlock =
        createBlock(words, Masking.none, width, attributes)

    fun createBlock(words: TextLine, masking: Masking, width: Float, attributes: TextAttributes): LayoutBlock =
        BanderoleBlock(words, width, attributes, banderoleProvider.value, masking, width * getLineHeight(words) / 1000f)

    private class BanderoleBlock(
        words: TextLine,
        width: Float,
        attributes: TextAttributes,
        private val banderole: Banderole,
        private val masking: Masking,
        private val height: Float
    ) : TextBlock(words, width, attributes) {

        override fun textHeight(): Float = height

        /** The ribbon less its notches and a fifth of its height above and below. */
        override fun textFrame(): MultiRect = MultiRect.obtainCopy(frame()).apply {
            // With height 160 and a notch of 0.25, the inset is 56 on each side and 32 above and
            // below.
            val insetX = height * (banderole.notch + 0.1f)
            set(left + insetX, top + height * 0.2f, right - insetX, bottom - height * 0.2f)
        }

        override fun draw(canvas: Canvas) {
            val paint = Paint().apply {
                isAntiAlias = true
                color = attributes().color
                style = if (masking == Masking.masked) Paint.Style.FILL else Paint.Style.STROKE
                // A twentieth of the ribbon height, so 8 for a 160 tall line.
                strokeWidth = height * 0.05f
            }
            val ribbon = MultiRect.obtainCopy(frame())
            if (masking == Masking.none) {
                // The stroke is centred on the path, so insetting by half its width keeps the
                // outline inside the frame.
                ribbon.inset(paint.strokeWidth / 2, paint.strokeWidth / 2)
                canvas.drawPath(banderole.createPath(ribbon), paint)
                super.draw(canvas)
            } else {
                // The ribbon is filled in one layer and the text drawn into a second. Restoring
                // the inner layer merges the text with DST_OUT, which erases the ribbon where the
                // text lies; the outer restore then puts the result on the canvas.
                canvas.saveLayer(null, null)
                canvas.drawPath(banderole.createPath(ribbon), paint)
                canvas.saveLayer(null, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) })
                super.draw(canvas)
                canvas.restore()
                canvas.restore()
            }
            // obtainCopy took the ribbon from the pool, so it goes back on both paths.
            ribbon.recycle()
        }
    }
}
