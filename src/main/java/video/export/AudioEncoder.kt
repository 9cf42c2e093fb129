package video.export

import android.media.MediaCodec
import android.util.Log
import java.nio.ByteBuffer
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.utils.ReleasableValue
import ly.img.android.pesdk.utils.LoopSwitch
import ly.img.android.pesdk.utils.LoopThread

/**
 * Drains the output of a [MediaCodec] and writes it into the [MuxerWrapper].
 * Samples of an optional copy source can be fed into the codec or written directly to the muxer.
 */
class AudioEncoder(
		private val muxer: MuxerWrapper,
		private val codec: MediaCodec,
		private val startAtNanosecond: Long = 0L,
		private val endAtNanosecond: Long = Long.MAX_VALUE,
		private val copySource: MediaDecoder? = null
) : Encoder {

	/**
	 * Lazily created on the first pullSample and reused for every later sample.
	 */
	private var sampleBuffer: ByteBuffer? = null

	private var stopRequested = false

	private var endOfStream = false

	private var trackIndex = -1

	private val bufferInfo = MediaCodec.BufferInfo()

	private val outputBuffers = OutputBufferCompat(codec)

	private val inputBuffers by lazy { InputBufferCompat(codec) }

	init {
		// Registering in the constructor makes this encoder count as a track the muxer waits for
		// before it starts.
		muxer.addEncoder(this)
	}

	/** The last written output presentation time. */
	private var lastPresentationTimeNs: Long = -1

	/** Used to run the encoder independent from the other Encoders */
	private val encoderLoop = ReleasableValue {
		LoopThread("Encoder ${System.nanoTime()}") {
			drainOutput(it)
		}
	}

	/**
	 * Get output data from encoder and write to muxer
	 */
	private fun drainOutput(loop: LoopSwitch) {

		// Exits once the loop is switched off or an end-of-stream buffer has been drained; each
		// pass polls the codec without blocking (timeout 0).
		while (loop.isRunning && !endOfStream) {
			// Once the track exists but the muxer waits for the other encoders' tracks, output
			// buffers stay in the codec instead of being written to a muxer that has not started.
			if (!muxer.isStarted && trackIndex != -1) {
				// Wait until the muxer has started and try to get a new buffer
				Thread.sleep(1)
				continue
			}
			val result = codec.dequeueOutputBuffer(bufferInfo, 0)

			when {
				result >= 0 -> {
					val outBuf = outputBuffers.get(result)
							?: throw RuntimeException("EncoderOutputBuffer $result was null.")

					// The codec reports microseconds; the +999 rounds up to the end of that
					// microsecond, so 1500 µs becomes 1500999 ns and pullSample, dividing by 1000,
					// gets 1500 back.
					lastPresentationTimeNs = bufferInfo.presentationTimeUs * 1000L + 999L

					if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
						// The codec config data is not written to the muxer
					} else if (bufferInfo.size != 0) {
						// Adjust the ByteBuffers according to the BufferInfo
						outBuf.position(bufferInfo.offset)
						// The muxer reads from position to limit, so the buffer is narrowed to the
						// valid range the codec reported.
						outBuf.limit(bufferInfo.offset + bufferInfo.size)
						muxer.writeSample(trackIndex, outBuf, bufferInfo)
					}

					// The buffer goes back to the codec whether or not it was written; otherwise
					// the codec runs out of output buffers.
					codec.releaseOutputBuffer(result, false)

					if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
						endOfStream = true
					}
				}

				result == MediaCodec.INFO_TRY_AGAIN_LATER -> {
					// Only stops once a stop has been requested and the codec has nothing more
					// ready right now.
					if (stopRequested) {
						// No more output data; shut down
						loop.isRunning = false
					}
				}
				result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
					// codec.getOutputBuffers() changed
				}
				result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
					val newFormat = codec.outputFormat
					// The muxer may start inside addTrack when this is the last missing track, so
					// samples can be written from the next loop pass.
					trackIndex = muxer.addTrack(newFormat)
				}
				else -> {
					Log.w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $result")
				}
			}
		}

	}

	private fun releaseResources() {
		codec.stop()
		codec.release()
		copySource?.release()
	}

	/**
	 * Pulls a new sample from the stream.
	 * It also trims off the start time if specified.
	 *
	 * @param maxPresentationTimeInNanoseconds  Specifies the maximum presentation timestamp to pull buffer
	 * @return the presentation timestamp of the pulled buffer, -1 if nothing is pulled or 0 if muxing has not started
	 */
	fun pullSample(maxPresentationTimeInNanoseconds: Long): Long {
		// Without a copy source nothing can be pulled, which reads as "nothing pulled" (-1).
		val decoder = copySource ?: return -1

		if (!muxer.isStarted) {
			return 0
		}

		if (endOfStream) {
			return -1
		}

		var isFirstFrame = false
		var buffer = sampleBuffer
		if (buffer == null) {
			// The first call makes the sample buffer once and reuses it afterwards; its absence
			// also marks the first frame, which must start on a key frame.
			isFirstFrame = true
			buffer = decoder.createSampleBuffer()
			sampleBuffer = buffer
		}

		val lastFramePresentationTimeUs = lastPresentationTimeNs / 1000L

		// Skip samples older than the last written output and, on the first call, skip until a key frame.
		do {
			// Keeps pulling while the sample is older than the last written output time (unless it
			// is end of stream), and on the first frame until a key frame appears.
			decoder.pullNextSampleData(buffer, bufferInfo)
		} while ((bufferInfo.presentationTimeUs < lastFramePresentationTimeUs
						&& (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)
				|| (isFirstFrame && (bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0)
		)

		val presentationTimeNs = bufferInfo.presentationTimeUs * 1000L
		val shouldPullSampleData = presentationTimeNs < maxPresentationTimeInNanoseconds && bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0

		// A sample at or past the limit, or the source's end, is still written but flagged end of
		// stream, and later calls return -1 at once.
		if (!shouldPullSampleData) {
			bufferInfo.flags = bufferInfo.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
			endOfStream = true
		}
		try {
			muxer.writeSample(trackIndex, buffer, bufferInfo)
		} catch (e: IllegalStateException) {
			throw IllegalStateException()
		}

		return if (shouldPullSampleData) {
			presentationTimeNs
		} else {
			-1
		}
	}

	fun feedUntil(maxPresentationTimeInNanoseconds: Long, sendEndOfStream: Boolean = false) {
		while (feedInput(maxPresentationTimeInNanoseconds, sendEndOfStream)) {
			// Nothing to do
		}
	}

	fun feedInput(maxPresentationTimeInNanoseconds: Long, sendEndOfStream: Boolean): Boolean {
		if (endOfStream) {
			return false
		}

		var presentationTimeNsAfterWrite = Long.MAX_VALUE

		// A null result here means there is no copy source, and then feeding reports that nothing
		// more can be written.
		val wroteSamples = copySource?.pullNextRawData { sourceInfo, rawData ->
			try {
				// Waits up to 500 ms for a free input buffer; on timeout this raw chunk is dropped
				// without being queued.
				val index = codec.dequeueInputBuffer(500_000)
				if (index >= 0) {
					val byteBuffer = inputBuffers.get(index) ?: return@pullNextRawData
					byteBuffer.clear()
					byteBuffer.put(rawData)

					// Times are shifted so that the trim start becomes zero; for example a 2.5 s
					// sample with a 2 s start is queued at 500000 µs.
					val timeUs = sourceInfo.presentationTimeUs - startAtNanosecond / 1000L
					presentationTimeNsAfterWrite = sourceInfo.presentationTimeUs * 1000L - startAtNanosecond
					// Samples before the trim start are copied into the buffer but never queued,
					// so the codec does not see them.
					if (timeUs >= 0) {
						// The first sample at or after the trim end is queued with the
						// end-of-stream flag so that the codec finishes.
						if (sourceInfo.presentationTimeUs * 1000L >= endAtNanosecond) {
							sourceInfo.flags = sourceInfo.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
						}
						codec.queueInputBuffer(
								index,
								0,
								rawData.size,
								timeUs,
								sourceInfo.flags
						)
					}
				}
			} catch (e: Exception) {
				// Any failure while queuing skips only this chunk; the read still counts, decided
				// by pullNextRawData's result.
				return@pullNextRawData
			}
		} ?: return false

		// Keeps feeding while chunks are read and the last one, relative to the trim start, is
		// still below the limit.
		val shouldWriteMoreSamples = wroteSamples && presentationTimeNsAfterWrite < maxPresentationTimeInNanoseconds

		if (sendEndOfStream && !shouldWriteMoreSamples) {
			codec.signalEndOfInputStream()
		}

		return shouldWriteMoreSamples
	}

	fun signalEndOfStream() {
		// Skipped once output end of stream has been seen; failures are only printed, so finishing
		// goes on.
		if (!endOfStream) {
			try {
				codec.signalEndOfInputStream()
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}

	}

	/**
	 * Start the encoder.
	 * Starts encoding the buffers from the in- to the outputBuffers.
	 */
	fun startEncoder() {
		codec.start()
		// Start encoding in a loop
		encoderLoop.value.start()

	}

	/**
	 * Adds the streaming format of the copy source as track to the muxer.
	 */
	fun configureOutputFormat(): Unit {
		try {
			// The track index for the muxer is needed to write the sample data
			if (trackIndex < 0) {
				// Only the first call adds a track; this needs a copy source and may start the
				// muxer when it is the last track.
				trackIndex = muxer.addTrack(copySource!!.streamingFormat())
			}
		} catch (e: IllegalStateException) {
			throw IllegalStateException()
		}

	}

	/**
	 * Stops and releases the encoder.
	 */
	fun requestStop() {
		// Stop is requested only when the loop was made; the codec and copy source are
		// released inside the callback given to release.
		if (encoderLoop.isMade()) {
			stopRequested = true

			encoderLoop.release {
				it.join(false)
				releaseResources()
			}
		}
	}

	companion object {}
}
