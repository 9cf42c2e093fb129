/*
 * One shared instance; release empties the video thumbnail decoder's frame cache with evictAll.
 */
package ly.img.android.pesdk.utils

import ly.img.android.pesdk.backend.decoder.VideoThumbnailDecoder

/** The memory that the screens keep for reuse; a paused activity gives it back. */
class ActivityResources private constructor() {
  /** Drops the cached video frames. */
  fun release() {
    VideoThumbnailDecoder.lruCache.evictAll()
  }

  companion object {
    private val instance = ActivityResources()

    @JvmStatic
    fun getInstance() = instance
  }
}
