/*
 * Produces one scaled frame per request. Each call opens a new metadata retriever from the source,
 * grabs the sync frame nearest the given time at the given size, and releases the retriever. It
 * then calls the callback synchronously. Instances hold no state, so acquire and close do no work.
 */
package ly.img.android.pesdk.backend.decoder.video

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.io.Closeable
import ly.img.android.pesdk.backend.decoder.VideoSource

/** Grabs scaled frames of videos; acquire one, request thumbnails, then close it. */
class VideoThumbnailGenerator private constructor() : Closeable {

  class PreparedThumbnail(val result: Bitmap?)

  /** Grabs the frame nearest to timeInUs (any frame for a negative time) at width x height. */
  fun requestThumbnail(source: VideoSource, timeInUs: Long, width: Int, height: Int, callback: (PreparedThumbnail) -> Unit) {
    /**
     * Any exception yields a null bitmap rather than a throw. This covers creating the retriever
     * as well as grabbing the frame, and the callback still runs with that null.
     */
    val bitmap = try {
      val retriever = source.createMetadataRetriever()
      try {
        retriever.getScaledFrameAtTime(timeInUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height)
      } finally {
        retriever.release()
      }
    } catch (e: Exception) {
      null
    }
    callback(PreparedThumbnail(bitmap))
  }

  override fun close() {}

  companion object {
    @JvmStatic
    fun acquire() = VideoThumbnailGenerator()
  }
}
