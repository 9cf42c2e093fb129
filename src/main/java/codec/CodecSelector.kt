/*
 * Scans the device codec list in order and returns the first decoder that qualifies. A decoder
 * qualifies when it lists the mime type, has video capabilities for it, and supports the size at
 * the frame rate.
 */
package codec

import ly.img.android.pesdk.backend.decoder.media.MediaCodecListCompat

/** Picks a device codec for a video format. */
object CodecSelector {
  /**
   * The name of the first decoder that supports the mime type at this size and frame rate and
   * is not in excluded, or null if there is none.
   */
  @JvmStatic
  fun findDecoderName(mimeType: String, width: Int, height: Int, frameRate: Double, excluded: List<String>): String? {
    for (i in 0 until MediaCodecListCompat.codecCount) {
      val info = MediaCodecListCompat[i]
      if (info.isEncoder || info.name in excluded) continue
      // Mime types are compared without case, and the codec's own spelling of the type is used to
      // ask for capabilities.
      val type = info.supportedTypes.firstOrNull { it.equals(mimeType, ignoreCase = true) } ?: continue
      // Codecs without video capabilities for the type, such as audio codecs, are skipped.
      val video = info.getCapabilitiesForType(type).videoCapabilities ?: continue
      if (video.areSizeAndRateSupported(width, height, frameRate)) return info.name
    }
    return null
  }
}
