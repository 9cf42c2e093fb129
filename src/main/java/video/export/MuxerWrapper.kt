package video.export

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import license.AppContext
import ly.img.android.pesdk.utils.UriPaths
import media.UriIo

/**
 * Wrapper for the MediaMuxer which manages Encoders and tracks to mux them.
 *
 * @param outputUri The target uri for the encoded video.
 * @param containerFormat The format of the output video.
 */
class MuxerWrapper @Throws(IOException::class) constructor(private val outputUri: Uri, containerFormat: Int) {
	private val muxer: MediaMuxer
	private val encoders: MutableList<Encoder> = ArrayList()
	private var trackCount = 0

	@Volatile
	var isStarted = false
		private set
	private var tempFile: File? = null

	init {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O on, the muxer writes straight to a file descriptor of the output uri.
			muxer = MediaMuxer(UriIo.openFileDescriptor(outputUri)!!, containerFormat)
		} else {
			// The path is null if the output uri can not be resolved to a writable file.
			// In that case we write into a temp file and copy it to the output uri on stop.
			val path = UriPaths.writableFilePath(AppContext.getAppContext(), outputUri)

			if (path == null) {
				Log.e("MediaMuxer", "No write permission. The copy mode is active now and export needs more time.")
				tempFile = File.createTempFile("video_", null)
				muxer = MediaMuxer(tempFile!!.path, containerFormat)
			} else {
				// Any existing file at the path is deleted first, so the muxer writes a new file.
				File(path).delete()
				muxer = MediaMuxer(path, containerFormat)
			}
		}
	}

	/**
	 * Adds a encoder to the muxer wrapper.
	 * The muxer starts as soon as every added encoder has added its track.
	 *
	 * @param encoder the encoder to mux in into the final
	 */
	fun addEncoder(encoder: Encoder) {
		encoders.add(encoder)
	}

	/**
	 * Add the track to the internal muxer.
	 *
	 * @param mediaFormat the format used to define the parameter of the meta data
	 * @return the index of the given track in the associated media muxer
	 */
	fun addTrack(mediaFormat: MediaFormat): Int {
		try {
			val track = muxer.addTrack(mediaFormat)
			trackCount++
			if (trackCount == encoders.size) {
				muxer.start()
				isStarted = true
			}
			return track
		} catch (e: IllegalStateException) {
			// The original exception is dropped; callers only see a plain IllegalStateException.
			throw IllegalStateException()
		}
	}

	/** Stops the [MuxerWrapper]. */
	fun stop() {
		try {
			muxer.stop()
			// The temp file copy happens only in copy mode; errors while stopping or copying
			// are rethrown to the caller, and the muxer is released either way.
			val tempFile = tempFile ?: return
			UriIo.openOutputStream(outputUri).use { output ->
				FileInputStream(tempFile).use { input -> input.copyTo(output) }
			}
			tempFile.delete()
		} catch (e: Exception) {
			tempFile?.delete()
			throw IllegalStateException(e)
		} finally {
			muxer.release()
		}
	}

	fun setOrientation(orientation: Int) {
		muxer.setOrientationHint(orientation)
	}

	/**
	 * Any write failure is printed and rethrown as an IllegalStateException without a cause.
	 */
	fun writeSample(trackIndex: Int, byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
		try {
			muxer.writeSampleData(trackIndex, byteBuf, bufferInfo)
		} catch (e: Exception) {
			e.printStackTrace()
			throw IllegalStateException()
		}
	}
}
