package export

import android.annotation.SuppressLint
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import gltexture.GLTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import media.UriIo
import java.nio.ByteBuffer
import video.export.Exporter

/**
 * Exports a trimmed video without encoding it again: the samples of the source's tracks between
 * the start and the end are copied into the output, one sample a [nextTimestamp] call. The width,
 * height, frame rate, bit rate, name and key frame interval are those of an encoding export, which
 * a plain copy keeps from the source. Throws IllegalStateException where copying cannot do it (then
 * the caller encodes): no readable source, or, for an accurate trim, a start that is no key frame.
 */
@SuppressLint("WrongConstant")
class FastTrimExporter(
    videoSource: VideoSource,
    outputUri: Uri,
    rotation: Int,
    width: Int,
    height: Int,
    frameRate: Int,
    bitRate: Int,
    outputName: String?,
    audioTrack: Int,
    startInNano: Long,
    private val endInNano: Long,
    iFrameIntervalInSeconds: Int,
    wantFastTrim: Boolean,
    wantParachute: Boolean,
    allowOrientationMatrixMetadata: Boolean
) : Exporter {
    private val extractor: MediaExtractor = videoSource.createMediaExtractor()
        ?: throw IllegalStateException("The source can not be read")
    private val muxer: MediaMuxer
    private val trackMap = HashMap<Int, Int>()
    private val buffer = ByteBuffer.allocate(2 * 1024 * 1024)
    private val info = MediaCodec.BufferInfo()
    private val startInUs = startInNano / 1000
    /** The time of the first copied sample (the key frame at or before the start): the output's zero. */
    private var baseInUs = 0L
    private var finished = false
    /** The length of the longest source track, used when the end is zero. */
    private var sourceDurationInUs = 0L

    init {
        if (!wantFastTrim) throw IllegalStateException("Fast trim is not wanted")
        muxer = MediaMuxer(UriIo.openFileDescriptor(outputUri) ?: throw IllegalStateException("The output can not be written"),
            MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        for (track in 0 until extractor.trackCount) {
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            trackMap[track] = muxer.addTrack(format)
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                sourceDurationInUs = maxOf(sourceDurationInUs, format.getLong(MediaFormat.KEY_DURATION))
            }
        }
        if (allowOrientationMatrixMetadata) muxer.setOrientationHint(rotation)
        extractor.seekTo(startInUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        // An accurate trim can only be copied when it starts on a key frame.
        if (wantParachute && extractor.sampleTime != startInUs) {
            release()
            throw IllegalStateException("The start is no key frame")
        }
        baseInUs = maxOf(extractor.sampleTime, 0L)
        muxer.start()
    }

    override fun nextTimestamp(): Long {
        if (finished) return -1
        val size = extractor.readSampleData(buffer, 0)
        val time = extractor.sampleTime
        if (size < 0 || endInNano in 1 until time * 1000) {
            finish()
            return -1
        }
        info.set(0, size, maxOf(time - baseInUs, 0L), extractor.sampleFlags and MediaCodec.BUFFER_FLAG_KEY_FRAME)
        muxer.writeSampleData(trackMap.getValue(extractor.sampleTrackIndex), buffer, info)
        extractor.advance()
        return time * 1000
    }

    override fun renderFrame(texture: GLTexture, timeNs: Long) {}

    override fun getDuration(): Long = maxOf((if (endInNano > 0) endInNano else sourceDurationInUs * 1000) - startInUs * 1000, 0L)

    override fun finish() {
        if (!finished) {
            muxer.stop()
            release()
        }
    }

    private fun release() {
        finished = true
        muxer.release()
        extractor.release()
    }

    /** The samples are copied through [nextTimestamp]: no frame is rendered. */
    override fun isFinished() = true

    override fun disable() {}

    override fun enable() {}
}
