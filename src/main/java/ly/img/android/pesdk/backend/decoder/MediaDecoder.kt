package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

/**
 * Contract for pulling encoded samples and decoded frames from a media stream; implementations own
 * the codec resources until release() is called.
 */
interface MediaDecoder {
  /**
   * Release all resources allocated by this decoder.
   */
  fun release()

  /**
   * Create a empty Buffer that fits the Decoder
   *
   * @return a empty buffer
   */
  fun createSampleBuffer(): ByteBuffer

  /**
   * Pull the next raw sample of the video stream into the buffer.
   *
   * @param buffer The buffer to load it into
   * @param info   The info of the buffer
   */
  fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo)

  /**
   * Query the next video frame from the decoder and call onData()
   * to process that frame.
   * <p>
   * Note: Calling this method may invalidate the memory that is allocated
   * by this object.
   */
  fun pullNextRawData(onData: (BufferInfo, ByteArray) -> Unit): Boolean

  /**
   * Returns the format of the stream that is used by this decoder to decode a raw stream.
   * This can changes several times. Please update your cached values each time it occur.
   */
  fun streamingFormat(): MediaFormat

}
