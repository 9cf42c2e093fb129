/*
 * Reads mixed PCM from AudioCompositionPCMData and copies it into the codec's input buffers in
 * whole frames. Each buffer is stamped with the time written so far, and the AudioEncoder on the
 * same codec and muxer takes the output. write and stop share one lock. Once stop queues end of
 * stream, no further input is queued.
 */
package video.export

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteOrder
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioSourcePCMData

/**
 * Encodes the audio of the composition (its parts and the audio overlay) in the format of the
 * given silent [AudioSource] and writes it into the muxer, in step with the exported video.
 */
class AudioWriter(
    stateHandler: StateHandler,
    muxer: MuxerWrapper,
    audioSource: AudioSource,
    private val startAtNanosecond: Long,
    private val endAtNanosecond: Long
) {
  private val format: AudioSource.FormatInfo = audioSource.fetchFormatInfo()!!
  private val pcm = AudioCompositionPCMData(stateHandler, false)
  private val codec: MediaCodec = MediaCodec.createEncoderByType(format.format.getString(MediaFormat.KEY_MIME)!!).apply {
    configure(format.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
  }
  private val encoder = AudioEncoder(muxer, codec, startAtNanosecond, endAtNanosecond)
  private val firstIndex = AudioSourcePCMData.TimeConverter.convert(startAtNanosecond, format.sampleRate)
  private var frameIndex = firstIndex
  private var endOfStream = false

  private val writtenNs: Long
    get() = (frameIndex - firstIndex) * 1_000_000_000L / format.sampleRate

  fun start() = encoder.startEncoder()

  /** Encodes the audio up to the export time timeNs (from the export's start). */
  @Synchronized
  fun write(timeNs: Long) {
    // Capped at the export length, so writing stops queuing once the written time reaches the end.
    val limit = minOf(timeNs, endAtNanosecond - startAtNanosecond)
    while (!endOfStream && writtenNs < limit) {
      val index = codec.dequeueInputBuffer(10_000)
      // When no buffer frees up within 10 ms, the loop tries again.
      if (index < 0) continue
      val input = codec.getInputBuffer(index)!!
      input.clear()
      // Rounds down to whole frames: 8191 free bytes in stereo hold 4095 shorts, cut to 4094. No
      // buffer takes more than 4096 frames.
      val samples = ShortArray(minOf(input.remaining() / 2, 4096 * format.channelCount) / format.channelCount * format.channelCount)
      // Taken before readData, so the buffer is stamped with the time of its first frame.
      val time = writtenNs
      frameIndex = pcm.readData(samples, frameIndex, format.sampleRate, format.channelCount)
      input.order(ByteOrder.nativeOrder()).asShortBuffer().put(samples)
      codec.queueInputBuffer(index, 0, samples.size * 2, time / 1000L, 0)
    }
  }

  /** Writes the rest of the audio and ends the stream. */
  @Synchronized
  fun stop() {
    write(endAtNanosecond - startAtNanosecond)
    while (!endOfStream) {
      val index = codec.dequeueInputBuffer(10_000)
      if (index >= 0) {
        // An empty buffer carries the end-of-stream flag; the loop waits until an input buffer is
        // free.
        codec.queueInputBuffer(index, 0, 0, writtenNs / 1000L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        endOfStream = true
      }
    }
  }

  fun requestStop() {
    encoder.requestStop()
    pcm.release()
  }
}
