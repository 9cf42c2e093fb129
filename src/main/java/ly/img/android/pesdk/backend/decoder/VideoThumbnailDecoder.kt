package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import androidx.annotation.Keep
import app.geometry.MultiRect
import size.ImageSize
import ly.img.android.pesdk.backend.decoder.video.VideoThumbnailGenerator
import ly.img.android.pesdk.utils.ReleasableLazy
import ly.img.android.pesdk.utils.ThreadUtils
import kotlin.math.roundToInt

/**
 * The [VideoThumbnailDecoder] class decodes the [VideoSource] that is set.
 */
@Keep
open class VideoThumbnailDecoder(context: Context, private val source: VideoSource, private val time: Long) : RasterDecoder() {

  private var uiDensity: Float = context.resources.displayMetrics.density

  /**
   * Blocks the calling thread until the generator callback delivers a bitmap; generator time is in
   * microseconds, so milliseconds are multiplied by 1000 (e.g. 2500 ms becomes 2,500,000).
   */
  private fun generate(width: Int, height: Int): Bitmap? {
    val waiter = ThreadUtils.ResultWaiter<Bitmap?>()
    val generator = VideoThumbnailGenerator.acquire()
    generator.use {
      generator.requestThumbnail(source, time * 1000, width, height) { preparedThumbnail ->
        waiter.set(preparedThumbnail.result)
      }
    }
    return waiter.await()
  }

  /**
   * Only non-null cropped frames are cached, so a failed grab is retried on the next call.
   */
  override fun decodeAsBitmap(cropRect: MultiRect?, sampleSize: Int): Bitmap? {

    // A sample size of zero or below would divide by zero or flip the size, so it is clamped to 1.
    val fixedSampleSize = sampleSize.coerceAtLeast(1)
    // Every negative time maps to the same cache key, so -5 and -100 share one cached frame.
    val fixedTime = if (time < 0) {
      -1 // a more nice representation for the key to cache frame grabs
    } else {
      time
    }
    // build a cache item
    val thumbInfo = ThumbInfo(source, fixedTime, cropRect?.let { RectF(it) }, fixedSampleSize)
    // try to load a frame from LRU Cache
    var frame = lruCache[thumbInfo]

    // create a new frame if there is none in LRU Cache
    if (frame == null) {
      // request a downscaled video thumb
      frame = generate(size.width / fixedSampleSize, size.height / fixedSampleSize)
      // try to crop the frame with the given parameters
      frame = Decoder.fallbackCrop(frame, cropRect, fixedSampleSize)
      // if we got a frame than cache it.
      if (frame != null) {
        // Add a entry to LRU cache
        lruCache.put(thumbInfo, frame)
      }
    }
    // Return the frame if any
    return frame
  }

  override fun decodeSize(): ImageSize {
    val info = source.fetchFormatInfo()
    return info?.size ?: ImageSize.ZERO
  }

  /**
   * Requests a 64 dp square thumbnail, e.g. 128 px on a density of 2.0.
   */
  override fun getDrawable(): Drawable? {
    val bitmap = getBitmap(
      (64 * uiDensity).roundToInt(),
      (64 * uiDensity).roundToInt(),
      true,
      null
    )
    return BitmapDrawable(resources, bitmap)
  }

  /**
   * A Holder containing cache Key information
   *
   */
  class ThumbInfo(val source: VideoSource, val time: Long, val cropRect: RectF?, val sampleSize: Int) {
    /**
     * Equality uses source, time, crop and sample size, matching hashCode, so separate decoders for
     * the same cropped frame share one cache entry.
     */
    override fun equals(other: Any?): Boolean {
      return source == (other as? ThumbInfo)?.source
        && time == (other as? ThumbInfo)?.time
        && cropRect == (other as? ThumbInfo)?.cropRect
        && sampleSize == (other as? ThumbInfo)?.sampleSize
    }

    override fun hashCode(): Int {
      return source.hashCode().times(31).plus(time.hashCode()).times(31).plus(cropRect.hashCode()).times(31).plus(sampleSize)
    }
  }

  companion object {
    /**
     * Backend cache for all [VideoThumbnailDecoder] LRU Cache. For 10mb in size
     */
    private val lruCacheReference = ReleasableLazy<LruCache<ThumbInfo, Bitmap>> {
      // The budget is counted in bytes through sizeOf: 10,485,760 bytes holds about ten 512x512
      // ARGB_8888 frames of 1 MiB each.
      return@ReleasableLazy object : LruCache<ThumbInfo, Bitmap>(1024 * 1024 * 10) {
        override fun sizeOf(key: ThumbInfo, value: Bitmap): Int {
          return value.byteCount
        }
      }
    }
    /**
     * The LRU Cache that is used for this Thumbnail Generator
     */
    val lruCache: LruCache<ThumbInfo, Bitmap> by lruCacheReference

  }

}
