package drawing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import app.geometry.MultiRect
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.ImageSource

/** FIT stretches the image over the whole rect; CENTER keeps its aspect, centred in the rect. */
enum class FitMode { FIT, CENTER }

object ImageDrawer {

    fun drawImage(canvas: Canvas, image: ImageSource, rect: MultiRect, paint: Paint, mode: FitMode) {
        val target = MultiRect.obtainCopy(rect)
        if (mode == FitMode.CENTER) {
            val size = image.size
            MultiRect.fitInto(target, size.width.toDouble(), size.height.toDouble(),
                rect.width.toDouble(), rect.height.toDouble())
            target.offset(rect.left, rect.top)
        }
        val width = target.width.roundToInt()
        val height = target.height.roundToInt()
        if (width > 0 && height > 0) {
            image.getBitmap(width, height, true)?.let { canvas.drawBitmap(it, null, target, paint) }
        }
        target.recycle()
    }

    /** Tints everything the paint draws in the colour, keeping the image's own alpha. */
    fun applyColor(paint: Paint, color: Int) {
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}

fun Canvas.drawImage(image: ImageSource, rect: MultiRect, paint: Paint, mode: FitMode) =
    ImageDrawer.drawImage(this, image, rect, paint, mode)

/** Takes the paint's alpha from the colour's alpha channel. */
fun Paint.applyAlpha(color: Int) {
    alpha = Color.alpha(color)
}
