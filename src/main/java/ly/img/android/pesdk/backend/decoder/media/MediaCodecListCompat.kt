package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList

/**
 * Caches the list of media codecs that are available on this device.
 */
object MediaCodecListCompat {
  /**
   * A MediaCodecList that is used to query all Codecs.
   */
  private val mediaCodecList: MediaCodecList by lazy {
    // REGULAR_CODECS limits the list to codecs usable for normal playback and encoding.
    MediaCodecList(MediaCodecList.REGULAR_CODECS)
  }

  /**
   * Cache of querying all mediaCodecList.codecInfos
   */
  private val mediaCodecCache: Array<MediaCodecInfo> by lazy {
    // The codec array is queried once and reused for every count and index lookup.
    mediaCodecList.codecInfos
  }

  /**
   * The count of all Codecs that are available on this device.
   */
  val codecCount: Int by lazy { mediaCodecCache.size }

  /**
   * get Codec information by index.
   *
   * @param index The index of the codec information
   * @return The request codec information
   */
  operator fun get(index: Int): MediaCodecInfo {
    // An index outside 0 until codecCount throws ArrayIndexOutOfBoundsException.
    return mediaCodecCache[index]
  }

}
