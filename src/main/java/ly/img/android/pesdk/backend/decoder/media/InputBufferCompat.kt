package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import java.nio.ByteBuffer
import audio.AudioCodec

/**
 * This class wrap the preinitialized Decoder class to supply buffers.
 */
class InputBufferCompat(var currentDecoder: MediaCodec) {
  /**
   * Uses the codec held by the given AudioCodec.
   */
  constructor(audioCodec: AudioCodec) : this(audioCodec.codec)

  /**
   * Gets a empty buffer to dump data into.
   *
   * @param index The index of the buffer
   * @return The present buffer
   */
  operator fun get(index: Int): ByteBuffer? {
    // Negative indices, such as a dequeue that timed out, yield null instead of calling the codec.
    return if (index >= 0) {
      currentDecoder.getInputBuffer(index)
    } else {
      null
    }
  }

}
