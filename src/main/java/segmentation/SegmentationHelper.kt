/*
 * segment builds the mask on the calling thread, then delivers it with a success flag. A failure
 * still delivers a new 1x1 bitmap, with false. The last delivered bitmap is kept until finish
 * recycles it, so finish must come after the listener is done with it.
 */
package segmentation

import android.graphics.Bitmap
import android.graphics.Color
import ly.img.android.pesdk.utils.ThreadUtils
import kotlin.math.abs

/**
 * Stand-in for a segmentation model (background removal): separates a sticker's subject from
 * its background. The background is the colour that the
 * image's border has on average; the mask is opaque where a pixel differs from it. An uneven
 * border, or no pixel apart from it, fails the segmentation.
 */
class SegmentationHelper {
  private var listener: ((Bitmap, Boolean) -> Unit)? = null
  private var delivered: Bitmap? = null

  fun setResultListener(listener: (result: Bitmap, success: Boolean) -> Unit) {
    this.listener = listener
  }

  /**
   * Segments the input and hands the mask to the listener: [async] posts it to the GL thread (the
   * listener uploads it), else it is handed over at once on this thread.
   */
  fun segment(async: Boolean, input: () -> Bitmap) {
    val found = createMask(input())
    val mask = found ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    val deliver = Runnable {
      delivered = mask
      listener?.invoke(mask, found != null)
    }
    // async moves only the delivery to the GL thread; the pixel work has already run on the
    // caller's thread.
    if (async) ThreadUtils.startedGlThread().post(deliver) else deliver.run()
  }

  /** The listener is done with the mask: it is freed. */
  fun finish() {
    delivered?.recycle()
    delivered = null
  }

  private fun createMask(bitmap: Bitmap): Bitmap? {
    val width = bitmap.width
    val height = bitmap.height
    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    // Indices of the outer ring: the left and right columns and the top and bottom rows. A 4 x 3
    // image gives 10 of its 12 pixels.
    val border = pixels.indices.filter { it % width == 0 || it % width == width - 1 || it < width || it >= width * (height - 1) }
    // Each channel is averaged over the ring, truncated by integer division.
    val background = IntArray(4) { channel -> border.sumOf { channel(pixels[it], channel) } / border.size }
    // A ring pixel more than 96 off the average in any channel counts as an uneven border.
    if (border.any { distance(pixels[it], background) > THRESHOLD * 2 }) return null
    // A pixel 60 off the background in one channel becomes opaque white; one 40 off stays
    // transparent.
    val mask = IntArray(pixels.size) { if (distance(pixels[it], background) > THRESHOLD) Color.WHITE else Color.TRANSPARENT }
    if (mask.none { it != Color.TRANSPARENT }) return null
    return Bitmap.createBitmap(mask, width, height, Bitmap.Config.ARGB_8888)
  }

  /**
   * Channel 0 is the lowest byte, blue in an ARGB int, and channel 3 is alpha.
   */
  private fun channel(color: Int, channel: Int) = (color shr (channel * 8)) and 0xFF

  /**
   * The largest single-channel gap: differences of 10, 50, 5 and 0 give 50.
   */
  private fun distance(color: Int, background: IntArray) = (0 until 4).maxOf { abs(channel(color, it) - background[it]) }

  private companion object {
    /** How far a channel may lie from the background's and still count as background. */
    const val THRESHOLD = 48
  }
}
