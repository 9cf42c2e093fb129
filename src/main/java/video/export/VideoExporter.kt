/*
 * Renders textures into a video encoder's input surface and muxes the encoded output, plus
 * optional audio, into the output uri. Construction builds the muxer first, then the codec setup
 * from SurfaceEncoderFactory, whose codec an AudioEncoder drains into the muxer on its own loop
 * thread, and starts that loop and the optional AudioWriter. Each renderFrame call advances audio
 * to the frame time, draws the texture (rotated when the config reports an orientation), stamps
 * the time and swaps buffers. finish must come last: it ends the codec input, stops audio, stops
 * the encoder loop, then stops the muxer and releases the surface.
 */
package video.export

import android.media.AudioFormat
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.opengl.GLES20
import app.geometry.MultiRect
import encoder.SurfaceEncoderFactory
import gltexture.GLTexture
import java.io.IOException
import kotlin.math.roundToLong
import ly.img.android.opengl.canvas.GlTurnedRect
import ly.img.android.opengl.canvas.GlViewport
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ReplaceableLazy
import ly.img.android.pesdk.backend.decoder.AudioSource
import glprogram.GlProgramShapeDraw

/**
 * Saves the final video to the output uri.
 */
class VideoExporter(
		private val stateHandler: StateHandler,
		private val outputFileUri: Uri,
		private var width: Int = 1280,
		private var height: Int = 720,
		private val frameRate: Int = 60,
		private val bitRate: Int = 10 * 1024 * 1024,
		private val mimeType: String = "video/avc",
		private val containerFormat: Int = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4,
		private val startAtNanosecond: Long,
		private val endAtNanosecond: Long,
		private val iFrameIntervalInSeconds: Int = 2,
		private val exportMuted: Boolean = false,
		private val allowMetaTagRotation: Boolean = true
) : Exporter {

	/**
	 * Each holder creates its object on first get and can be replaced through the setters below.
	 */
	private val textureCanvasHolder = ReplaceableLazy.of { GlProgramShapeDraw() }
	private val glStateHolder = ReplaceableLazy.of { GlViewport() }
	private val glCanvasHolder = ReplaceableLazy.of { GlTurnedRect() }

	private val audioFormat: MediaFormat = MediaFormat().apply {
		setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC)
		setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100)
		setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2)
		setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_OUT_STEREO)
		setInteger(MediaFormat.KEY_BIT_RATE, 128000)
	}
	/**
	 * Declared before the init block, so this runs first and the muxer exists when the encoders
	 * register with it; an IOException from opening the output becomes a RuntimeException.
	 */
	private val muxer: MuxerWrapper = try {
		MuxerWrapper(outputFileUri, containerFormat)
	} catch (e: IOException) {
		throw RuntimeException("MediaMuxer creation failed", e)
	}

	private var finished = false

	private var currentTimeNs: Long = 0

	private var frameCount: Int = 0

	private var textureCanvas: GlProgramShapeDraw
		get() = textureCanvasHolder.get()
		set(value) = textureCanvasHolder.set(value)
	private var glState: GlViewport
		get() = glStateHolder.get()
		set(value) = glStateHolder.set(value)
	private var glCanvas: GlTurnedRect
		get() = glCanvasHolder.get()
		set(value) = glCanvasHolder.set(value)

	private val audioEncoder: AudioEncoder
	private var audioWriter: AudioWriter? = null
	private val surfaceEncoder: SurfaceEncoder

	private var orientation = 0


	init {
		// The factory may return a different width and height than requested; they overwrite the
		// fields and size the viewport.
		val surfaceEncoderEncoderConfig = SurfaceEncoderFactory.create(width, height, bitRate, frameRate, iFrameIntervalInSeconds, mimeType, allowMetaTagRotation)
		val mediaCodec = surfaceEncoderEncoderConfig.mediaCodec
		width = surfaceEncoderEncoderConfig.width
		height = surfaceEncoderEncoderConfig.height

		glState.set(0, 0, surfaceEncoderEncoderConfig.width, surfaceEncoderEncoderConfig.height)

		val inputSurface = mediaCodec.createInputSurface()

		surfaceEncoder = SurfaceEncoder(inputSurface)

		// Registering with the muxer counts toward its track total, and the muxer starts only once
		// every registered encoder has added a track.
		audioEncoder = AudioEncoder(
				muxer,
				mediaCodec,
				startAtNanosecond,
				endAtNanosecond
		)

		audioWriter = if (!exportMuted) {
			AudioWriter(
					stateHandler,
					muxer,
					AudioSource(audioFormat),
					startAtNanosecond,
					endAtNanosecond
			)
		} else {
			null
		}

		orientation = surfaceEncoderEncoderConfig.orientation
		muxer.setOrientation(orientation)
		audioEncoder.startEncoder()
		audioWriter?.start()
	}

	/** @inheritdoc*/
	override fun renderFrame(texture: GLTexture, timeNs: Long) {

		GLES20.glClearColor(0f, 0f, 0f, 1f)
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

		// A negative timeNs derives the time from the frame count, e.g. at 60 fps frame 3 gets
		// about 50,000,000 ns.
		currentTimeNs = if (timeNs < 0) {
			(1000f * 1000f * 1000f / frameRate * frameCount).roundToLong()
		} else {
			timeNs
		}

		// Audio is written up to this frame's time before the frame is drawn.
		audioWriter?.write(currentTimeNs)

		if (orientation == 0) {
			val textureCanvas = textureCanvas
			textureCanvas.begin()
			textureCanvas.draw(texture)
			textureCanvas.end()
		} else {
			val dest = MultiRect.obtainFromInts(0, 0, 1, 1)
			glCanvas.place(dest, null, 1, 1, 0, -orientation.toFloat())
			val glTextureProgram = textureCanvas
			glCanvas.enableProgram(glTextureProgram)
			glTextureProgram.draw(texture)
			glCanvas.disableProgram()
			glCanvas.stopProgram()
		}

		// frameCount advances only here, so derived times stay evenly spaced per rendered frame.
		surfaceEncoder.presentationTimeNs = currentTimeNs
		frameCount++
		surfaceEncoder.swapBuffers()
	}

	/** @inheritdoc*/
	override fun getDuration(): Nothing = throw IllegalAccessException("Video Composition do not support fast trim.")

	/** @inheritdoc*/
	override fun finish() {
		// AudioEncoder skips this once its output reached end of stream; otherwise its drain loop
		// ends when it sees that flag.
		audioEncoder.signalEndOfStream()
		audioWriter?.stop()

		releaseEncoders()
	}

	/** @inheritdoc*/
	override fun isFinished(): Boolean = finished

	/** @inheritdoc*/
	override fun disable() {
		surfaceEncoder.pause()
		glState.restore()
	}

	override fun enable() {
		surfaceEncoder.resume()
		glState.bind()
	}

	/** Recreates the GL objects used for rendering. */
	fun createCanvases() {
		textureCanvas = GlProgramShapeDraw()
		glState = GlViewport()
		glCanvas = GlTurnedRect()
	}

	private fun releaseEncoders() {
		// Acts only if the loop thread was created: it joins the loop, then stops and releases the
		// codec.
		audioEncoder.requestStop()
		audioWriter?.requestStop()

		// The surface is released even when muxer.stop throws after a stop or copy failure.
		try {
			muxer.stop()
		} finally {
			surfaceEncoder.release()
		}
	}

	companion object {}
}
