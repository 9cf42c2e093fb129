/*
 * Turns an AudioSource into 16 bit PCM at a requested rate and channel count. open lazily creates
 * the extractor and MediaCodec once. readData has prepare decode the needed source frames, then
 * interpolates each output frame between two decoded frames and maps its channels through
 * ChannelMixer. prepare seeks when the wanted range is behind the decoded window or more than a
 * second ahead; otherwise it feeds the codec with decodeStep and drops older frames, so decoded
 * holds a sliding window. The public methods are synchronized because they share the codec and the
 * window.
 */
package ly.img.android.pesdk.utils

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import audio.AudioCodec
import audio.downmix.ChannelMixer
import java.nio.ByteOrder
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import utils.MediaFormatUtils
import kotlin.math.floor

/**
 * The audio of an [AudioSource] as 16 bit PCM: a MediaCodec decodes the track as it is read, and
 * the frames are resampled (linear) and channel mixed to the rate and channel count asked for.
 * A source without an audio track reads as silence.
 */
class AudioSourcePCMData @JvmOverloads constructor(
  val audioSource: AudioSource,
  val isForPreview: Boolean = false
) : PCMDataSource {

  private var extractor: MediaExtractor? = null
  private var audioCodec: AudioCodec? = null
  private var inputBuffers: InputBufferCompat? = null
  private var outputBuffers: OutputBufferCompat? = null
  /**
   * Records that opening was tried, even if it failed, so a failing source isn't retried until
   * release resets it.
   */
  private var opened = false
  /**
   * inputDone marks the end-of-stream input as queued. outputDone marks it as received back, which
   * stops the loop in prepare.
   */
  private var inputDone = false
  private var outputDone = false
  private val info = MediaCodec.BufferInfo()

  /**
   * These are used when the format lacks the key. The codec's output format can replace both
   * values in decodeStep.
   */
  private var sourceRate = 44100
  private var sourceChannels = 2

  /** Decoded interleaved samples of the source frames [decodedStart, decodedStart + decodedFrames). */
  private var decoded = ShortArray(0)
  /**
   * This is -1 while no frames are decoded, and append then takes it from the next buffer's
   * presentation time.
   */
  private var decodedStart = -1L
  private var decodedFrames = 0

  private fun open(): Boolean {
    // Reports the first attempt's outcome, because extractor is set only on success.
    if (opened) return extractor != null
    opened = true
    val mediaExtractor = audioSource.createMediaExtractor() ?: return false
    // Uses track 0 when no format info is available.
    val format = mediaExtractor.getTrackFormat(audioSource.fetchFormatInfo()?.trackIndex ?: 0)
    return try {
      // A missing MIME type throws here and is caught below like any other codec failure.
      val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
      codec.configure(format, null, null, 0)
      codec.start()
      sourceRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_SAMPLE_RATE, sourceRate)
      sourceChannels = MediaFormatUtils.getInt(format, MediaFormat.KEY_CHANNEL_COUNT, sourceChannels)
      AudioCodec(codec).also {
        audioCodec = it
        inputBuffers = InputBufferCompat(it)
        outputBuffers = OutputBufferCompat(it)
      }
      // Set last, so a failure during codec setup leaves extractor null and open keeps returning
      // false.
      extractor = mediaExtractor
      true
    } catch (e: Exception) {
      e.printStackTrace()
      mediaExtractor.release()
      false
    }
  }

  /** Moves the decoder to the source time (ns); the next reads decode from there. */
  @Synchronized
  fun seek(positionInNanoseconds: Long) {
    if (!open()) return
    // MediaExtractor works in microseconds. SEEK_TO_PREVIOUS_SYNC may land before the time, and
    // prepare then drops the earlier frames.
    extractor?.seekTo(positionInNanoseconds / 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
    // The flush discards buffers queued before the seek, and the window is reset so old samples
    // don't mix with new ones.
    audioCodec?.codec?.flush()
    inputDone = false
    outputDone = false
    decodedStart = -1L
    decodedFrames = 0
  }

  /** Decodes ahead the source data of bufferOffset destination frames from startIndex on. */
  @Synchronized
  fun fillBuffer(bufferOffset: Long, startIndex: Long, destinationSampleRate: Int) {
    if (!open()) return
    // ratio is source frames per destination frame. Reading 48000 Hz into 44100 gives about 1.088,
    // so destination frame 441 starts at source frame 480.
    val ratio = sourceRate.toDouble() / destinationSampleRate
    // The +1 covers the second frame that interpolation needs.
    prepare(floor(startIndex * ratio).toLong(), floor((startIndex + bufferOffset) * ratio).toLong() + 1)
  }

  @Synchronized
  override fun readData(buffer: ShortArray, startIndex: Long, destinationSampleRate: Int, destinationOutputChannelCount: Int): Long {
    val frames = buffer.size / destinationOutputChannelCount
    if (!open()) {
      // Without an audio track or a working codec, the buffer is silence but the position still
      // advances.
      buffer.fill(0)
      return startIndex + frames
    }
    val ratio = sourceRate.toDouble() / destinationSampleRate
    prepare(floor(startIndex * ratio).toLong(), floor((startIndex + frames) * ratio).toLong() + 1)

    val channels = sourceChannels
    val frame = ShortArray(channels)
    // The mixer is built over frame, which is refilled for each output frame before mix is called.
    val mix = ChannelMixer(frame, channels).mapper(destinationOutputChannelCount)
    for (i in 0 until frames) {
      val position = (startIndex + i) * ratio
      val first = floor(position).toLong()
      // Example: position 10.25 gives first 10 and weight 0.25, so samples 100 and 200 interpolate
      // to 125.
      val weight = position - first
      for (c in 0 until channels) {
        val a = sampleAt(first, c)
        frame[c] = (a + (sampleAt(first + 1, c) - a) * weight).toInt().toShort()
      }
      for (o in 0 until destinationOutputChannelCount) {
        buffer[i * destinationOutputChannelCount + o] = mix(o)
      }
    }
    return startIndex + frames
  }

  private fun sampleAt(frameIndex: Long, channel: Int): Int {
    val offset = frameIndex - decodedStart
    // Frames outside the decoded window read as 0, which is silence.
    return if (decodedStart >= 0 && offset >= 0 && offset < decodedFrames) {
      decoded[(offset * sourceChannels).toInt() + channel].toInt()
    } else 0
  }

  /** Makes the source frames [fromFrame, toFrame] decoded, seeking if they are behind or far ahead. */
  private fun prepare(fromFrame: Long, toFrame: Long) {
    val start = if (decodedStart >= 0) decodedStart
    else TimeConverter.convert((extractor?.sampleTime ?: 0L).coerceAtLeast(0L) * 1000L, sourceRate)
    val end = if (decodedStart >= 0) decodedStart + decodedFrames else start
    // The limit is sourceRate frames, one second. At 44100 Hz with the window ending at 100000,
    // fromFrame 150000 seeks but fromFrame 120000 is decoded through.
    if (fromFrame < start || fromFrame > end + sourceRate) {
      // Converts frames to nanoseconds, so frame 44100 at 44100 Hz is 1_000_000_000.
      seek(fromFrame * 1_000_000_000L / sourceRate)
    }
    dropBefore(fromFrame)
    // A codec that gives nothing back for a while ends the read; the missing frames read as silence.
    var idleSteps = 0
    // Decodes until the window passes toFrame, the stream ends, or 100 steps in a row add nothing.
    while (!outputDone && idleSteps < 100 && (decodedStart < 0 || decodedStart + decodedFrames <= toFrame)) {
      val before = decodedStart + decodedFrames
      decodeStep()
      if (decodedStart + decodedFrames == before) idleSteps++ else idleSteps = 0
      // Dropping inside the loop keeps the window small while decoding forward from a sync point
      // before fromFrame.
      dropBefore(fromFrame)
    }
  }

  private fun dropBefore(frameIndex: Long) {
    if (decodedStart < 0 || frameIndex <= decodedStart) return
    // drop is capped at decodedFrames, so a fromFrame past the whole window empties it.
    val drop = minOf((frameIndex - decodedStart).toInt(), decodedFrames)
    System.arraycopy(decoded, drop * sourceChannels, decoded, 0, (decodedFrames - drop) * sourceChannels)
    decodedFrames -= drop
    decodedStart += drop
  }

  private fun decodeStep() {
    val codec = audioCodec?.codec ?: return
    val mediaExtractor = extractor ?: return
    if (!inputDone) {
      // Waits up to 10 ms for a free input buffer; the timeout is in microseconds.
      val index = codec.dequeueInputBuffer(10_000)
      val input = inputBuffers?.get(index)
      if (input != null) {
        val size = mediaExtractor.readSampleData(input, 0)
        if (size < 0) {
          // A negative size means the extractor has no more samples, so an empty buffer flagged
          // END_OF_STREAM tells the codec.
          codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
          inputDone = true
        } else {
          codec.queueInputBuffer(index, 0, size, mediaExtractor.sampleTime, 0)
          mediaExtractor.advance()
        }
      }
    }
    val index = codec.dequeueOutputBuffer(info, 10_000)
    when {
      index >= 0 -> {
        val output = outputBuffers?.get(index)
        if (output != null && info.size > 0) {
          output.position(info.offset)
          output.limit(info.offset + info.size)
          // The bytes are read as native-order 16 bit samples and copied out, so the codec buffer
          // can be released.
          append(output.order(ByteOrder.nativeOrder()).asShortBuffer().let { s -> ShortArray(s.remaining()).also { s.get(it) } })
        }
        // The buffer is handed back even when it is empty, so the codec gets it back for reuse.
        codec.releaseOutputBuffer(index, false)
        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) outputDone = true
      }
      index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
        val format = codec.outputFormat
        sourceRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_SAMPLE_RATE, sourceRate)
        sourceChannels = MediaFormatUtils.getInt(format, MediaFormat.KEY_CHANNEL_COUNT, sourceChannels)
        // Samples stored in the old layout can't be indexed with the new rate and channel count,
        // so the window starts over.
        decodedStart = -1L
        decodedFrames = 0
      }
    }
  }

  private fun append(samples: ShortArray) {
    if (decodedStart < 0) {
      // Example: 500000 µs at 44100 Hz is 500_000_000 ns * 44100 / 1e9, which gives frame 22050.
      decodedStart = TimeConverter.convert(info.presentationTimeUs * 1000L, sourceRate)
      decodedFrames = 0
    }
    val used = decodedFrames * sourceChannels
    // Grows to at least double the size, so repeated appends copy in amortized linear time.
    if (decoded.size < used + samples.size) decoded = decoded.copyOf(maxOf(used + samples.size, decoded.size * 2))
    System.arraycopy(samples, 0, decoded, used, samples.size)
    decodedFrames += samples.size / sourceChannels
  }

  @Synchronized
  override fun release() {
    // A codec error here is only logged, so the extractor is still released and the state is
    // reset.
    try {
      audioCodec?.codec?.let {
        it.stop()
        it.release()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    extractor?.release()
    audioCodec = null
    extractor = null
    decoded = ShortArray(0)
    decodedFrames = 0
    decodedStart = -1L
    inputDone = false
    outputDone = false
    // Clearing opened lets the next read open the source again.
    opened = false
  }

  /** Converts between times in nanoseconds and sample indices. */
  object TimeConverter {
    @JvmStatic
    fun convert(timeInNanoseconds: Long, sampleRate: Int): Long = timeInNanoseconds * sampleRate / 1_000_000_000L
  }
}
