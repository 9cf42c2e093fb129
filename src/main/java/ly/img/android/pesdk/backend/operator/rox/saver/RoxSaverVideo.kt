/*
 * Exports the edited video in chunks. startExport reads the state models to choose output size,
 * frame rate and bitrate, then builds either a FastTrimExporter or a frame-by-frame VideoExporter.
 * processChunk feeds cropped tiles to that encoder until no frame is ready, or until the encoder
 * reports finished and its timestamps are drained. Progress is posted to the main thread by a loop
 * that reposts itself while progressUpdateEnabled is true. An IllegalStateException while building
 * or draining turns fast trim off and reruns startExport, which must run before the other chunk
 * methods.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import androidx.annotation.Keep
import export.FastTrimExporter
import video.export.Exporter as VideoEncoder
import video.export.VideoExporter
import app.geometry.MultiRect
import gltexture.GLTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.utils.ThreadUtils
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Video processor for the [RoxSaveOperation]
 */
@Keep
class RoxSaverVideo @Keep constructor(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

  /**
   * Each state model is fetched from stateHandler on first access and cached after that.
   */
  private val loadState: LoadState by lazy {
    stateHandler.getStateModel(LoadState::class.java) as LoadState
  }
  private val showState: EditorShowState by lazy {
    stateHandler.getStateModel(EditorShowState::class.java) as EditorShowState
  }
  private val saveState: EditorSaveState by lazy {
    stateHandler.getStateModel(EditorSaveState::class.java) as EditorSaveState
  }
  private val videoState: VideoState by lazy {
    stateHandler.getStateModel(VideoState::class.java) as VideoState
  }
  private val trimSettings: TrimSettings by lazy {
    stateHandler.getStateModel(TrimSettings::class.java) as TrimSettings
  }
  private val loadSettings: LoadSettings by lazy {
    stateHandler.getStateModel(LoadSettings::class.java) as LoadSettings
  }
  private val progressState: ProgressState by lazy {
    stateHandler.getStateModel(ProgressState::class.java) as ProgressState
  }
  private val transformSettings: TransformSettings by lazy {
    stateHandler.getStateModel(TransformSettings::class.java) as TransformSettings
  }
  private val videoSaveSettings: VideoEditorSaveSettings by lazy {
    stateHandler.getStateModel(VideoEditorSaveSettings::class.java) as VideoEditorSaveSettings
  }
  private val videoCompositionSettings: VideoCompositionSettings by lazy {
    stateHandler.getStateModel(VideoCompositionSettings::class.java)
              as VideoCompositionSettings
  }

  /**
   * Read by processChunk, the bench methods and finishingExport, so calling any of them before
   * startExport throws UninitializedPropertyAccessException.
   */
  private lateinit var videoEncoder: VideoEncoder

  /**
   * Holds the last rendered tile so interruptChunkBench can hand it to the preview once.
   */
  private var previewTexture: GLTexture? = null

  private var exportWidth: Int = initialValue
  private var exportHeight: Int = initialValue
  private var exportFPS: Int = initialValue

  /**
   * The current video time of the export processing.
   */
  var progressTime: Long = 0

  /**
   * The duration of the video trimmed video part.
   * So the result video duration.
   */
  var progressDuration: Long = 0

  /**
   * Cleared after the first IllegalStateException. Later startExport calls then always take the
   * VideoExporter branch.
   */
  private var allowFastTrim = true

  /**
   * Enable or disable the function to auto update the values into the [ProgressState]
   */
  var progressUpdateEnabled = false
    set(value) {
      // Only a false-to-true change starts the update loop, so setting true twice never starts a
      // second loop. Setting false ends the loop at its next check.
      if (value && !field) {
        field = true
        doUpdateProgress()
      } else {
        field = value
      }
    }

  override fun onGlContextCreated() {
    super.onGlContextCreated()
    // A new GL context only affects an encoder that is a VideoExporter, which rebuilds its
    // canvases. A FastTrimExporter is left untouched.
    if (this::videoEncoder.isInitialized) {
      (videoEncoder as? VideoExporter)?.createCanvases()
    }
  }

  /**
   * Each posted run reposts itself, so updates repeat on the main thread until
   * progressUpdateEnabled is false.
   */
  private fun doUpdateProgress() {
    if (progressUpdateEnabled) {
      ThreadUtils.postToMainThread {
        val start = trimSettings.startTime
        val end = trimSettings.endTime.takeIf { it > 0 } ?: videoState.durationInNano
        // Example: start 2s and endTime 0 fall back to a 10s duration, giving 8s in nanoseconds.
        // The result is never below 1.
        progressDuration = max(end - start, 1)
        progressState.setProgress(0, progressDuration, progressTime)
        doUpdateProgress()
      }
    }
  }

  @Keep
  override fun startExport() {
    // Size priority: a defined aspect first, then the rounded crop rect when the show rect is
    // used, then the fixed export size.
    if (transformSettings.resolveAspect().isDefined) {
      exportWidth = transformSettings.resolveAspect().width
      exportHeight = transformSettings.resolveAspect().height
    } else if (videoSaveSettings.exportSize.usesShowRect()) {
      // The MultiRect comes from a pool and is recycled once its size is read.
      showState.transformCropRect(MultiRect.obtain()).run {
        exportWidth = width().roundToInt()
        exportHeight = height().roundToInt()
        recycle()
      }
    } else {
      exportWidth = videoSaveSettings.exportSize.width
      exportHeight = videoSaveSettings.exportSize.height
    }

    // A value of -1 means the source frame rate is used, or 60 when there is none. toInt
    // truncates, so 29.97 becomes 29.
    exportFPS = videoSaveSettings.exportFrameRate.takeIf {
      it != -1
    } ?: (loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0)
      .toInt()

    try {
      videoEncoder = videoCompositionSettings.partList.let { partList ->
        val outputUri = saveState.outputUri
                        ?: throw RuntimeException("SaveState outputUri must be set")

        val start = trimSettings.startTime
        // End falls back from a positive trim end, to a positive video duration, to the last
        // part's timelineEnd. An empty partList throws at last().
        val end = trimSettings.endTime.takeIf { it > 0 } ?: videoState.durationInNano
                                                                       .takeIf { it > 0 }
                  ?: partList.last().timelineEnd

        // Example: 0.1 bits per pixel at 1920x1080 and 30 fps gives 6,220,800.
        val calcBitrate = videoSaveSettings.bitsPerPixel?.let {
          (it * exportWidth * exportHeight * exportFPS).roundToInt()
        }

        // Priority: bitsPerPixel result, then a positive bitRate, then the first part's source
        // bitrate, then 10,000,000.
        val bitRate = calcBitrate
                      ?: videoSaveSettings.bitRate
                        .takeIf { it > 0 }
                      ?: partList.firstOrNull()?.videoSource?.fetchBitrate()
                      ?: 10000000

        val outputName = saveState.saveSettings.outputName
        val iFrameInterval = videoSaveSettings.iFrameIntervalInSeconds

        val disableFastTrim =
          loadState.videoSource?.sourceType == VideoSource.SOURCE_TYPE.EMPTY

        // Fast trim also needs saveState.checkFastTrim to return false and the source type not to
        // be EMPTY.
        val enableFastTrim = allowFastTrim &&
                             videoSaveSettings.allowFastTrim &&
                             !saveState.checkFastTrim(videoSaveSettings.allowFastTrim)
                             && !disableFastTrim

        // Fast trim is used only for a single part. The trim window is clamped to that part's
        // source range, so start 1s with sourceStartTime 2s exports from 2s.
        if (partList.size == 1 && enableFastTrim) {
          val videoSource = partList[0].videoSource;
          val rotation = loadState.videoSource?.fetchFormatInfo()?.rotation ?: 0;
          FastTrimExporter(videoSource, outputUri, rotation, exportWidth, exportHeight, exportFPS,
            bitRate, outputName, 0, max(start, partList[0].sourceStartTime),
            min(end, partList[0].sourceEndTime), iFrameInterval,
            wantFastTrim = enableFastTrim,
            wantParachute = trimSettings.isAccurateTrim,
            allowOrientationMatrixMetadata = videoSaveSettings.allowOrientationMatrixMetadata)
        } else {
          VideoExporter(stateHandler, outputUri, exportWidth, exportHeight, exportFPS, bitRate,
            startAtNanosecond = start, endAtNanosecond = end, iFrameIntervalInSeconds = iFrameInterval,
            allowMetaTagRotation = videoSaveSettings.allowOrientationMatrixMetadata);
        }
      }
    } catch (ex: IllegalStateException) {
      // This retries only once. The second failure has allowFastTrim false and rethrows, and the
      // repeated progressUpdateEnabled = true afterwards changes nothing.
      if (allowFastTrim) {
        allowFastTrim = false
        startExport()
      } else {
        throw ex
      }
    }

    progressUpdateEnabled = true
  }

  @Keep
  override fun processChunk(iterationStep: Int): ChunkResult {
    val startTime = trimSettings.startTime
    // Once finished, remaining timestamps are drained until a negative one. progressTime is kept
    // relative to the trim start.
    if (videoEncoder.isFinished()) {
      try {
        while (true) {
          val time = videoEncoder.nextTimestamp()
          if (time < 0) {
            break
          } else {
            progressTime = time - startTime
          }
        }
      } catch (ex: IllegalStateException) {
        // Fast trim failed, restart the export without fast trim.
        allowFastTrim = false
        startExport()
        // PROCESSING keeps the bench calling processChunk, which now runs against the rebuilt
        // encoder.
        return ChunkResult.PROCESSING
      }
      progressUpdateEnabled = false
      return ChunkResult.DONE
    } else if (videoState.frameReady) {
      val cropRect = showState.transformCropRect(MultiRect.obtain())
      // When requestTile returns null, execution falls through to INIT_PHASE and the same frame is
      // tried again on the next chunk.
      val texture = requestTile(cropRect)
      cropRect.recycle()
      texture?.run {
        previewTexture = this
        progressTime = videoState.presentationTime
        videoEncoder.renderFrame(this)
        // The next frame is requested only after this one is rendered, so each chunk encodes at
        // most one frame.
        videoState.requestNextFrame()
        return ChunkResult.PROCESSING
      }
    } else {
      // No ready frame with an unfinished encoder also ends processing and stops the progress
      // loop.
      progressUpdateEnabled = false
      return ChunkResult.DONE
    }
    return ChunkResult.INIT_PHASE
  }

  @Keep
  override fun interruptChunkBench() {
    if (!videoEncoder.isFinished()) {
      // The encoder is paused while the bench is interrupted, and resumed in startChunkBench.
      videoEncoder.disable()
    }
    // The last tile is shown once, then cleared so a later interruption does not push it again.
    previewTexture?.let {
      updatePreviewTexture(it)
      previewTexture = null
    }
  }

  @Keep
  override fun startChunkBench() {
    if (!videoEncoder.isFinished()) {
      videoEncoder.enable()
    }
  }

  @Keep
  override fun finishingExport() {
    // Called after chunk processing ends. It relies on startExport having set videoEncoder.
    videoEncoder.finish()
  }

  /**
   * Export width, height and frame rate hold 0 until startExport assigns them.
   */
  companion object {
    /**
     * Initial value of the export width, height and frame rate.
     */
    const val initialValue = 0
  }
}
