/*
 * Draws up to four edge images around a canvas as a decorative border. render turns the relative
 * insets into pixels, then for each non-null image fills a band along that edge whose depth is the
 * inset times the image's fill rate, and draws the image centred in that band with one shared
 * paint. Bands are drawn top, left, right, bottom, so where they meet in the corners a later band
 * paints over an earlier one.
 */
package overlay

import android.graphics.Canvas
import android.graphics.Paint
import app.geometry.MultiRect
import drawing.FitMode
import drawing.applyAlpha
import drawing.drawImage
import layout.Size
import ly.img.android.pesdk.backend.decoder.ImageSource
import properties.LongProperty
import res.Drawables

class BorderDecoration(private val topImage: ImageSource? = null,
                       private val leftImage: ImageSource? = null,
                       private val rightImage: ImageSource? = null,
                       private val bottomImage: ImageSource? = null,
                       val topImageFillRate: Float = 1f,
                       val leftImageFillRate: Float = 1f,
                       val rightImageFillRate: Float = 1f,
                       val bottomImageFillRate: Float = 1f) : OverlayRenderer {

  /**
   * Created on first render and reused for every image; the lazy takes no lock, so its first
   * access is not guarded against concurrent threads.
   */
  private val paintLazy = lazy(LazyThreadSafetyMode.NONE) {
    Paint().apply {
      isFilterBitmap = true
      isAntiAlias = true
    }
  }

  private val paint: Paint
    get() = paintLazy.value

  override fun render(canvas: Canvas, size: Size, relativeInsets: MultiRect, alpha: Int, pseudoRandom: LongProperty) {
    // Both axes scale by the width, so vertical insets are fractions of the width too: width 1000
    // and top inset 0.1 give 100 px.
    val absInsets = MultiRect.obtainCopy(relativeInsets).scaleXY(size.width, size.width)
    val parentRect = MultiRect.obtainFromFloats(0f, 0f, size.width, size.height)
    paint.applyAlpha(alpha)

    val imageRect = MultiRect.obtain()
    if (topImage != null) {
      imageRect.setFrom(parentRect)
      // The band spans the full width and reaches down only the scaled inset; with top fill rate
      // 0.8 and the 100 px inset above, it ends at 80.
      imageRect.bottom = parentRect.top + absInsets.top * topImageFillRate
      canvas.drawImage(topImage, imageRect, paint, FitMode.CENTER)
    }

    if (leftImage != null) {
      imageRect.setFrom(parentRect)
      imageRect.right = parentRect.left + absInsets.left * leftImageFillRate
      canvas.drawImage(leftImage, imageRect, paint, FitMode.CENTER)
    }

    if (rightImage != null) {
      imageRect.setFrom(parentRect)
      imageRect.left = parentRect.right - absInsets.right * rightImageFillRate
      canvas.drawImage(rightImage, imageRect, paint, FitMode.CENTER)
    }

    if (bottomImage != null) {
      imageRect.setFrom(parentRect)
      imageRect.top = parentRect.bottom - absInsets.bottom * bottomImageFillRate
      canvas.drawImage(bottomImage, imageRect, paint, FitMode.CENTER)
    }

    absInsets.recycle()
    imageRect.recycle()
  }

  companion object {
    /**
     * Where an image is null its fill rate is never read, as with the 1f top rate of the second
     * preset.
     */
    val presets = arrayOf(
        BorderDecoration(
            ImageSource.create(Drawables.border1Top),
            ImageSource.create(Drawables.border1Side),
            ImageSource.create(Drawables.border1Side),
            ImageSource.create(Drawables.border1Bottom),
            0.8f, 0.6f, 0.6f, 0.8f),
        BorderDecoration(
            null,
            ImageSource.create(Drawables.border2Side),
            ImageSource.create(Drawables.border2Side),
            ImageSource.create(Drawables.border2Bottom),
            1f, 0.6f, 0.6f, 0.6f),
        BorderDecoration(
            ImageSource.create(Drawables.border3Top),
            null,
            null,
            ImageSource.create(Drawables.border3Bottom),
            0.6f, 1f, 1f, 0.6f),
        BorderDecoration(
            ImageSource.create(Drawables.border4Top),
            ImageSource.create(Drawables.border4Side),
            ImageSource.create(Drawables.border4Side),
            ImageSource.create(Drawables.border4Bottom),
            0.1f, 0.6f, 0.6f, 0.6f))
  }
}
