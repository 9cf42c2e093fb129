/*
 * Decodes a video track from a VideoSource with an Android MediaCodec fed by a MediaExtractor,
 * either rendering frames to a Surface or copying raw output bytes to a callback. initDecoder
 * picks and configures a codec. queueInput moves one extractor sample into the codec, and
 * drainOutput or drainOutputRaw takes one output buffer back, so decodeNextFrame and
 * pullNextRawData alternate these two steps on each pass. decodeFrameAt adds seeking, using the
 * last presented timestamp to decide whether to seek first. Source swaps, surface changes, seeks,
 * decode passes, start, stop and release run inside hotReleaseGuard, which serializes them on a
 * shared lock and turns an IllegalStateException into a decoder rebuild.
 */
package ly.img.android.pesdk.backend.decoder.video

import android.annotation.SuppressLint
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import android.view.Surface
import lifecycle.AutoReleasable
import codec.CodecSelector
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.BufferInfo
import ly.img.android.pesdk.backend.decoder.DecoderSupportStatus
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.utils.TimeUnits

/**
 * Construction throws InvalidVideoSource if the extractor or the format cannot be obtained. No
 * codec exists until initDecoder runs, through the surface or source setter or the first
 * pullNextRawData call.
 */
class NativeVideoDecoder(source: VideoSource) : MediaDecoder, AutoReleasable {
  val format: VideoSource.FormatInfo
    get() = currentFormat

  /**
   * Shared output info reused by every dequeueOutputBuffer call; drainOutput hands this same
   * object to its callback, so its values change on the next drain.
   */
  var bufferInfo = MediaCodec.BufferInfo()
  /**
   * Fair lock taken by hotReleaseGuard and by the reuse check in initDecoder.
   */
  var releaseLock = ReentrantLock(true)
  /**
   * inputAvailable turns false once queueInput reports INPUT_END, and outputAvailable once
   * end-of-stream or the end time is reached; both are reset by initDecoder and seekTo.
   */
  var inputAvailable = true
  var outputAvailable = true

  /**
   * The setter releases the old extractor before replacing it; assigning the same instance does
   * nothing.
   */
  var extractor: MediaExtractor = source.createMediaExtractor() ?: throw InvalidVideoSource()
    set(value) {
      if (field != value) {
        field.release()
        field = value
      }
    }

  var currentFormat: VideoSource.FormatInfo = source.fetchFormatInfo() ?: throw InvalidVideoSource()

  var supportStatus = if (source.isValidMediaFile()) DecoderSupportStatus.UNKNOWN else DecoderSupportStatus.CONTAINER_UNSUPPORTED
  /**
   * Holds the presentation times of every buffer drained by drainOutput, kept sorted so
   * decodeFrameAt can find the next known frame time with higher(). It is seeded with 0 and
   * cleared on a source change.
   */
  val seekTimingsInUs = TreeSet<Long>().apply { add(0L) }

  var bufferSize = currentFormat.bufferSize
  /**
   * Stays -1 until drainOutput handles its first output buffer.
   */
  var lastPresentationTimeInUs = -1L

  var source: VideoSource = source
    set(value) {
      if (field == value) return
      // The whole swap happens under the release lock, so guarded decode passes do not interleave
      // with it.
      hotReleaseGuard {
        field = value
        extractor = value.createMediaExtractor() ?: throw InvalidVideoSource()

        currentFormat = value.fetchFormatInfo() ?: throw InvalidVideoSource()
        seekTimingsInUs.clear()
        lastPresentationTimeInUs = -1L
        bufferSize = currentFormat.bufferSize

        // The offset is minus one frame duration in microseconds. If a frame lasts 33,333 µs,
        // decodeFrameAt asks for the frame at 100,000 µs by filtering from 66,667 µs.
        frameFetchOffsetInMicro = -TimeUnits.convert(
          VideoSource.framesDurationInNano(1, value.fetchFormatInfo()!!.frameRate),
          TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS)

        supportStatus =
          if (value.isValidMediaFile()) DecoderSupportStatus.UNKNOWN else DecoderSupportStatus.CONTAINER_UNSUPPORTED

        initDecoder()
      }

    }

  @Volatile
  var mediaDecoder: MediaCodec? = null
    set(value) {
      if (field != value) {
        field?.release()
        field = value
      }
    }

  private var decoderInputBuffers: InputBufferCompat? = null
  private var decoderOutputBuffers: OutputBufferCompat? = null
  var isReleased = false
  var surface: Surface? = null
    set(value) {
      // Setting the same surface again is ignored only once a codec exists; a null surface is just
      // stored.
      if (field == value && this.mediaDecoder != null) return
      field = value
      if (value != null) {
        hotReleaseGuard {
          if (mediaDecoder != null) {
            // Switches the output surface on the running codec. If that throws, the codec is reset
            // and initDecoder rebuilds it with the new surface.
            try {
              mediaDecoder?.setOutputSurface(value)
              return@hotReleaseGuard
            } catch (ex: Exception) {
              ex.printStackTrace()
              mediaDecoder?.reset()
            }
          }
          initDecoder()
        }

      }
    }
  var timeOutRetries = 0
  var frameFetchOffsetInMicro = 0L
  private var isStartTriggered: Boolean = false

  /**
   * Sized from the format's buffer size, for use with pullNextSampleData.
   */
  override fun createSampleBuffer(): ByteBuffer = ByteBuffer.allocate(bufferSize)

  /**
   * Copies the buffer's bytes into a fresh array before releasing it without rendering, since the
   * buffer goes back to the codec. Returns false once the end-of-stream buffer has been passed to
   * the listener; a negative index returns true with no callback.
   */
  private inline fun drainOutputRaw(codec: MediaCodec, frameReachedListener: (VideoBufferInfo, ByteArray) -> Unit): Boolean {
    var outputEndReached = false

    val outIndex = codec.dequeueOutputBuffer(bufferInfo, DECODER_OUTPUT_TIMEOUT)
    if (outIndex >= 0) {
      if (decoderOutputBuffers == null) {
        decoderOutputBuffers = OutputBufferCompat(codec)
      }
      val array = ByteArray(bufferInfo.size)
      decoderOutputBuffers!!.get(outIndex)?.run {
        get(array)
        (this as Buffer).clear()
      }
      codec.releaseOutputBuffer(outIndex, false)

      frameReachedListener(VideoBufferInfo(bufferInfo), array)

      if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
        outputEndReached = true
      }
    }

    return !outputEndReached
  }

  // Index of the first track with a video mime type, or -2 if there is none.
  private fun findFirstVideoTrack(extractor: MediaExtractor): Int {
    return (0 until extractor.trackCount).firstOrNull { trackIndex ->
      val mime = extractor.getTrackFormat(trackIndex).getString(MediaFormat.KEY_MIME)
      mime != null && mime.startsWith("video/")
    } ?: -2
  }

  @SuppressLint("WrongConstant")
  override fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
    val sampleSize = extractor.readSampleData(buffer, 0)
    info.size = sampleSize.coerceAtLeast(0)
    info.flags = extractor.sampleFlags
    if (sampleSize < 0) {
      info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
    }
    info.presentationTimeUs = extractor.sampleTime
    info.offset = 0
    extractor.advance()
  }

  override fun pullNextRawData(onFrameReached: (BufferInfo, ByteArray) -> Unit): Boolean {
    hotReleaseGuard {
      // In raw mode the codec is created lazily on the first call.
      if (mediaDecoder == null) initDecoder()

      val codec = this.mediaDecoder ?: return false

      if (inputAvailable) {
        val result = queueInput(codec)
        // Once input reaches its end, no more input is queued; output is still drained until it
        // ends, after which this method returns false on every later call.
        inputAvailable = result != INPUT_END
      }

      if (outputAvailable) {
        outputAvailable = drainOutputRaw(codec, onFrameReached)
        return outputAvailable
      }
      return false
    }
    return false
  }

  /**
   * Asks CodecSelector for a decoder name, excluding names that already failed; before each retry,
   * the last failing name is added to codecArray. When the selector returns null, the code falls
   * back to createDecoderByType and marks the attempt with MIME_TYPE_DECODER, so a failure there
   * sets CODEC_UNSUPPORTED and ends the loop. On success, the codec is configured with the current
   * surface, started and stored.
   */
  fun initDecoder() {
    timeOutRetries = 0
    val currentFormat = this.currentFormat
    var type: String? = null

    val codecArray = ArrayList<String>()

    while (true) {
      try {
        if (type != null) {
          codecArray += type
        }
        type = CodecSelector.findDecoderName(
          currentFormat.mimeType, currentFormat.width, currentFormat.height,
          currentFormat.frameRate, codecArray)
        val decoder: MediaCodec

        if (type != null) {
          // Reuse the current decoder if it is the selected one.
          decoder = releaseLock.withLock {
            if (!isReleased) {
              try {
                mediaDecoder?.takeIf { it.name == type }?.also {
                  if (isStartTriggered) {
                    isStartTriggered = false
                    it.stop()
                  }
                  it.reset()
                }
              } catch (e: Exception) {
                e.printStackTrace()
                null
              }
            } else null
          } ?: MediaCodec.createByCodecName(type)
        } else {
          type = MIME_TYPE_DECODER
          decoder = MediaCodec.createDecoderByType(currentFormat.mimeType)
          type = MIME_TYPE_DECODER
        }

        isStartTriggered = true
        decoder.configure(currentFormat.native, surface, null, 0)
        decoder.start()
        decoderInputBuffers = InputBufferCompat(decoder)
        supportStatus = DecoderSupportStatus.CODEC_SUPPORTED
        this.mediaDecoder = decoder
        break
      } catch (e: IllegalArgumentException) {
        if (type == MIME_TYPE_DECODER) {
          supportStatus = DecoderSupportStatus.CODEC_UNSUPPORTED
          Log.e(javaClass.simpleName,
            "No Decoder resource found, device do not fit the minimum requirements for this video format.")
          e.printStackTrace()
          this.mediaDecoder = null
          break
        }
      } catch (e: Exception) {
        e.printStackTrace()
        if (type == MIME_TYPE_DECODER) {
          supportStatus = DecoderSupportStatus.CODEC_UNSUPPORTED
          this.mediaDecoder = null
          break
        }
      }
    }
    
    // codecArray holds only names that threw, so any entry means at least one retry was needed.
    if (codecArray.size > 0) {
      Log.e(
        javaClass.simpleName,
        "Some decoder resources are blocked by the device or another Application." +
          "The decoding is maybe slow, this can be a limitation of cheap devices, an issue with input video format, or an issue with another Application." +
          "Sorry, but there is nothing Example Corp can do against it.\n" +
          "Blocked decoders are: [\n" +
          codecArray.joinToString(",\n") { it } +
          "\n]")
    }

    // A fresh codec starts with both input and output open.
    inputAvailable = true
    outputAvailable = true
  }

  /**
   * Returns true without decoding when the smallest recorded time above timeWithOffset + 1 equals
   * the last presented time, so the next frame is already the one shown. Otherwise it seeks first
   * when the last frame lies after the target or more than one second before it, for example last
   * 1,000,000 µs and target 2,500,000 µs; seekTo receives the unshifted time.
   */
  fun decodeFrameAt(timeInMicro: Long, onFrameReached: (MediaCodec.BufferInfo) -> Unit): Boolean {
    val timeWithOffset = (timeInMicro + frameFetchOffsetInMicro).coerceAtLeast(0L)
    val nextFrameTime = (timeWithOffset + 1L).coerceAtLeast(0L)
    val lastFrameTime = lastPresentationTimeInUs

    // Check the next frame before we seek a video.
    if (seekTimingsInUs.higher(nextFrameTime) != lastFrameTime) {
      if (lastFrameTime > timeWithOffset || (timeWithOffset - lastFrameTime > 1 * 1000 * 1000)) {
        Log.v(javaClass.simpleName, "autoSeek $lastFrameTime > $timeInMicro with diff ${lastFrameTime - timeInMicro}us")
        seekTo(timeInMicro)
      }

      return decodeNextFrame(timeWithOffset, onFrameReached = onFrameReached)
    }
    return true
  }

  /**
   * Loops queue-then-drain passes until a frame inside the window is delivered, input ends or the
   * decoder is released. After a delivered frame it returns whether output is still open; in every
   * other exit it returns false.
   */
  inline fun decodeNextFrame(
    nextFrameReachedOffset: Long = -1L,
    endFrameTime: Long = -1L,
    onFrameReached: (MediaCodec.BufferInfo) -> Unit): Boolean {
    var frameFound = false
    var decoderReseted = false

    while (!frameFound && !isReleased && inputAvailable) {
      hotReleaseGuard(onError = { inputAvailable = false }) {
        // Because hotReleaseGuard is inline, these returns leave decodeNextFrame itself, and
        // withLock still unlocks.
        val codec = this.mediaDecoder ?: return false

        val inputResult = queueInput(codec)
        if (inputResult == INPUT_TIMEOUT) {
          // More than MAX_TIMEOUT_RETRY consecutive input timeouts (the check passes on the 101st)
          // rebuild the codec once and reseek to the sync frame before the target. A second stall
          // in the same call gives up; initDecoder resets the counter to 0.
          if (timeOutRetries++ >= MAX_TIMEOUT_RETRY) {
            if (decoderReseted) {
              Log.e(
                javaClass.simpleName,
                "Video still stuck and restart does not work. This is a device vendor issue or an issue with the video format.")
              inputAvailable = false
              outputAvailable = false
              return false
            }
            Log.e(
              javaClass.simpleName,
              "Video decoding stuck at ${extractor.sampleTime}us, this is an device vendor issue. We try to restart the decoder.")
            initDecoder()
            extractor.seekTo(nextFrameReachedOffset, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            decoderReseted = true
          }
        } else {
          timeOutRetries = 0
        }

        inputAvailable = inputResult != INPUT_END

        if (!outputAvailable) return false

        // The end time is capped at the track duration; the default of -1 stays -1 and disables
        // the upper bound.
        outputAvailable = drainOutput(nextFrameReachedOffset, endFrameTime.coerceAtMost(currentFormat.durationInUs), codec) {
          frameFound = true
          onFrameReached(it)
        }

        if (frameFound || !outputAvailable) return outputAvailable
      }
    }

    return false
  }

  override fun streamingFormat(): MediaFormat = currentFormat.native

  /**
   * Returns INPUT_TAKEN after queueing a sample. Returns INPUT_END after queueing an empty
   * end-of-stream buffer or when no input buffer object exists. Returns INPUT_TIMEOUT when no
   * buffer frees within DECODER_INPUT_TIMEOUT, and INPUT_EVENT for any other negative index.
   */
  fun queueInput(decoder: MediaCodec): Int {
    val inIndex = decoder.dequeueInputBuffer(DECODER_INPUT_TIMEOUT)
    if (inIndex >= 0) {
      val buffer = decoderInputBuffers?.get(inIndex) ?: return INPUT_END
      val sampleSize = extractor.readSampleData(buffer, 0)
      if (sampleSize >= 0) {
        decoder.queueInputBuffer(inIndex, 0, sampleSize, extractor.sampleTime, 0)
        extractor.advance()
        return INPUT_TAKEN
      } else {
        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
      }
      return INPUT_END
    }
    return if (inIndex == MediaCodec.INFO_TRY_AGAIN_LATER) INPUT_TIMEOUT else INPUT_EVENT
  }

  inline fun drainOutput(
    nextFrameReachedOffset: Long,
    endFrameTime: Long,
    decoder: MediaCodec,
    onFrameReached: (MediaCodec.BufferInfo) -> Unit): Boolean {
    var outputEndReached = false

    val outIndex = decoder.dequeueOutputBuffer(bufferInfo, DECODER_OUTPUT_TIMEOUT)
    if (outIndex >= 0) {
      // A frame is rendered only if it is non-empty and within [nextFrameReachedOffset,
      // endFrameTime]; a negative start or a non-positive end removes that bound. On API 26+,
      // partial frames are still rendered but not reported. Output ends at end-of-stream or at the
      // first frame past endFrameTime, for example an end of 2,000,000 µs and a frame at 2,033,333
      // µs.
      val isLaterThanTimeStamp =
        nextFrameReachedOffset < 0 || bufferInfo.presentationTimeUs >= nextFrameReachedOffset
      val isBeforeFrameTimeStamp = endFrameTime <= 0 || bufferInfo.presentationTimeUs <= endFrameTime

      val needToFilterThisFrame = bufferInfo.size != 0 && isLaterThanTimeStamp && isBeforeFrameTimeStamp

      val skipFrame = Build.VERSION.SDK_INT >= 26 && (bufferInfo.flags and MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) != 0
      // Every drained timestamp is recorded, rendered or not, which feeds the lookup in
      // decodeFrameAt.
      seekTimingsInUs.add(bufferInfo.presentationTimeUs)
      decoder.releaseOutputBuffer(outIndex, needToFilterThisFrame)

      if (needToFilterThisFrame && !skipFrame) {
        onFrameReached(bufferInfo)
      }
      lastPresentationTimeInUs = bufferInfo.presentationTimeUs

      outputEndReached = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || !isBeforeFrameTimeStamp
    }
    return !outputEndReached
  }

  /**
   * Runs when release was never called: stops the codec if it was started, then releases the codec
   * and the extractor, printing any errors.
   */
  protected fun finalize() {
    if (!isReleased) {
      Log.e(javaClass.simpleName, "Leak of resource. You need to call release()")
      mediaDecoder?.let { decoder ->
        if (isStartTriggered) {
          try {
            decoder.stop()
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
        try {
          decoder.release()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
      decoderInputBuffers = null
      decoderOutputBuffers = null
      try {
        extractor.release()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  /**
   * Releases the decoder and extractor resources.
   */
  override fun release() {
    // isReleased is set under the lock, so later guarded calls skip their blocks and decode loops
    // end.
    hotReleaseGuard {
      isReleased = true
      mediaDecoder?.run {
        if (isStartTriggered) {
          try {
            stop()
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
        try {
          release()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
      decoderInputBuffers = null
      decoderOutputBuffers = null

      extractor.release()
    }
  }

  fun seekTo(timeInMicro: Long, seekMode: Int = MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
    hotReleaseGuard {
      // The extractor moves to a sync frame, and flushing drops the codec's queued buffers so
      // earlier frames are not drained after the seek.
      extractor.seekTo(timeInMicro, seekMode)

      // mediaDecoder.flush() can throw an exception sometimes.
      try {
        mediaDecoder?.flush()
      } catch (e: Exception) {
      }

      inputAvailable = true
      outputAvailable = true
    }
  }

  fun startDecoder() {
    // isStartTriggered keeps start and stop from running twice in a row.
    if (!isStartTriggered) hotReleaseGuard {
      isStartTriggered = true
      mediaDecoder?.start()
    }
  }

  fun stopDecoder() {
    if (isStartTriggered) hotReleaseGuard {
      isStartTriggered = false
      mediaDecoder?.stop()
    }
  }

  /**
   * Runs block under releaseLock only while not released. An IllegalStateException rebuilds the
   * codec with initDecoder and then calls onError; other exceptions propagate.
   */
  inline fun hotReleaseGuard(onError: () -> Unit = {}, block: () -> Unit) {
    releaseLock.withLock {
      if (!isReleased)
        try {
          return block()
        } catch (ex: IllegalStateException) {
          ex.printStackTrace()
          initDecoder()
          onError()
        }
    }
    return
  }

  private enum class SOURCE_TYPE {
    RESOURCE, ASSET, URI, NONE
  }

  class InvalidVideoSource : IllegalAccessException("Not a valid video source")
  /**
   * Copies the fields at construction, so later reuse of the shared bufferInfo does not change
   * this object.
   */
  class VideoBufferInfo(info: MediaCodec.BufferInfo) : BufferInfo {
    override var flags: Int = 0
    override var size: Int = 0
    override var offset: Int = 0
    override var presentationTimeUs: Long = 0

    init {
      set(info.offset, info.size, info.presentationTimeUs, info.flags)
    }

    fun set(newOffset: Int, newSize: Int, newTimeUs: Long, newFlags: Int) {
      size = newSize
      flags = newFlags
      offset = newOffset
      presentationTimeUs = newTimeUs
    }
  }

  companion object {
    const val MIME_TYPE_DECODER = "[MIME_TYPE_DECODER]"

    const val INPUT_END = 0
    const val INPUT_TAKEN = 1
    const val INPUT_EVENT = 2
    const val INPUT_TIMEOUT = 3

    /**
     * Both dequeue timeouts are in microseconds, so each wait lasts at most 1 ms.
     */
    const val DECODER_OUTPUT_TIMEOUT = 1000L
    const val DECODER_INPUT_TIMEOUT = 1000L
    const val MAX_TIMEOUT_RETRY = 100
  }
}
