package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import java.nio.ByteBuffer
import audio.AudioCodec

/**
 * This class wraps the preinitialized decoder to get filled buffers.
 */
class OutputBufferCompat(private val decoder: MediaCodec) {

  constructor(audioCodec: AudioCodec) : this(audioCodec.codec)

  /**
   * Gets a full buffer to read and write data from it.
   *
   * @param index The index of the buffer
   * @return The present buffer
   */
  operator fun get(index: Int): ByteBuffer? {
    // The index is passed through unchecked, unlike InputBufferCompat, so callers must pass a
    // valid dequeued index.
    return decoder.getOutputBuffer(index)
  }

}
