/*
 * Composes the editor's video parts into one GL texture for each render request. The preview path
 * follows the video state's presentation time. The save path follows a frame counter that
 * onFrameTick advances and onReset clears. Two decoder textures take turns as the current and the
 * next part. While previewing, the part after the current time is bound to the spare slot and its
 * frames are prepared early, so a switch only flips the index. Audio follows the show, play, trim
 * and save state through updateAudioState, which stops, destroys, plays or pauses the lazily built
 * player under its lock.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20
import composition.VideoPart
import app.geometry.MultiRect
import app.geometry.Transformation
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.utils.ReleasableLazy
import ly.img.android.pesdk.utils.MathUtils
import render.RenderRequest
import gltexture.GLTexture
import gltexture.GlFrameBufferTexture
import textures.VideoDecoderTexture

open class RoxVideoCompositionOperation : RoxGlOperation() {

  private val loadStateLazy = lazy { stateHandler.getState(LoadState::class.java) }
  private val videoStateLazy = lazy { stateHandler.getState(VideoState::class.java) }
  private val trimSettingsLazy = lazy { stateHandler.getState(TrimSettings::class.java) }
  private val showStateLazy = lazy { stateHandler.getState(EditorShowState::class.java) }
  private val saveStateLazy = lazy { stateHandler.getState(EditorSaveState::class.java) }
  private val compositionSettingsLazy = lazy { stateHandler.getState(VideoCompositionSettings::class.java) }
  private val saveSettingsLazy = lazy { stateHandler.getState(SaveSettings::class.java) }

  private val audioPlayer: ReleasableLazy<AudioSourcePlayer> =
      ReleasableLazy(releaseCallback = { player -> player.release() }) {
        AudioSourcePlayer(
            stateHandler,
            AudioCompositionPCMData(stateHandler),
            true,
            true
        )
      }

  /**
   * The other slot of the two-slot buffer, since "and 0x1" wraps the index: index 1 gives slot 0,
   * and index 0 gives slot 1.
   */
  private val nextVideoPart: VideoPartTexture
    get() = videoTextureBuffer[(textureIndex + 1) and 0x1]
  private var lastComposition: VideoPart? = null
  private var lastPrefetched: VideoPart? = null
  private var requestTimeMs: Long = 0


  private var frameOffsetNanos = 0L
  private var hasContent: Boolean = false
  /**
   * While saving, the counter-driven offset is shifted by the trim start, so an offset of 2000
   * with a trim start of 500 gives 2500. Otherwise the shown presentation time is used.
   */
  private val currentFrameTime: Long
    get() = if (isSaving) frameOffsetNanos + trimSettings.getTrimStart() else videoState.presentationTime

  /**
   * The trim start is only subtracted when no single video is being trimmed; in trim mode the
   * times are used as they are.
   */
  private val trimStartOffset: Long
    get() = if (videoState.video == null) trimSettings.getTrimStart() else 0L

  private var frameCounter = 0

  /**
   * If the wanted part already sits in the prefetched slot, the index flips so the prepared
   * decoder becomes current. The part is only assigned when the current slot still holds something
   * else, because each assignment rebinds the video source.
   */
  private fun updateComposition(part: VideoPart) {
    if (currentVideoPart.texture != part && nextVideoPart.texture == part) {
      textureIndex = textureIndex + 1
    }

    if (currentVideoPart.texture != part) {
      currentVideoPart.texture = part
    }
  }


  private val resultTexture by SetupInit { GlFrameBufferTexture(1, 1).apply { setFilter(GLES20.GL_LINEAR) } }
  private val videoTextureBuffer by SetupInit { Array(2) { VideoPartTexture() } }
  private var textureIndex = 0
    private set(value) {
      // The index is kept at 0 or 1, and becomes -1 when there are no parts.
      field = if (compositions.isEmpty()) -1 else (value and 0x1)
    }
  private val currentVideoPart get() = videoTextureBuffer[textureIndex]

  private val compositions: List<VideoPart>
    get() = compositionSettings.partList

  private val loadState: LoadState by loadStateLazy
  private val showState: EditorShowState by showStateLazy
  private val videoState: VideoState by videoStateLazy
  private val trimSettings: TrimSettings by trimSettingsLazy
  private val compositionSettings: VideoCompositionSettings by compositionSettingsLazy
  private val saveSettings: SaveSettings by saveSettingsLazy

  private val editorSaveState: EditorSaveState by saveStateLazy
  private val isSaving: Boolean get() = editorSaveState.isSaveMode
  private val isInVideoTrimMode: Boolean get() = videoState.video != null
  /**
   * Uses the export frame rate unless it is -1, then the source's own frame rate, then 60. Save
   * settings that are not video settings give 1.0.
   */
  private val frameRate: Double
    get() = when (val saveSettings = saveSettings) {
      is VideoEditorSaveSettings -> (saveSettings.exportFrameRate.takeIf { it != -1 }?.toDouble() ?: loadState.videoSource?.fetchFormatInfo()?.frameRate
      ?: 60.0).toDouble()
      else -> 1.0
    }

  // With no parts there is nothing to compose: once run, the operation answers nothing and keeps
  // the loader after it from rendering again.
  override fun isDirtyFor(requested: RenderRequest) = isDirty || compositions.isNotEmpty() && super.isDirtyFor(requested)

  override fun doOperation(requested: RenderRequest): GLTexture? {
    if (compositions.isEmpty()) {
      hasContent = false
      return null
    }

    // Runs once, the first time the current part can be read. seekPending stays true until
    // resetSeekPending is called, so readiness is not announced again.
    if (!seekPending && currentVideoPart.ensureOpenForRead()) {
      seekPending = true
      videoState.notifyVideoReady()
      showState.notifyPreviewDirty()
    }

    if (requested.isPreview) {
      hasContent = true
      var prefetchComposition = videoState.video
      val requestTimeMs = currentFrameTime

      // In trim mode the trimmed video is the active part. Otherwise the part at the request time
      // is looked up with looping. Finding no part ends the request with no result.
      val activeComposition = prefetchComposition
          ?: compositionSettings.getPart(requestTimeMs, loop = true, ignoreTrim = isInVideoTrimMode)
          ?: return null

      if (prefetchComposition == null) {
        // Looks one part ahead (+1). If there is no next part, it falls back to the active part,
        // which turns off the prefetch below.
        prefetchComposition = compositionSettings.getPart(requestTimeMs, +1, true, isInVideoTrimMode)
            ?: activeComposition
      }

      this.requestTimeMs = requestTimeMs
      if (activeComposition != lastComposition) {
        updateComposition(activeComposition)
        lastComposition = activeComposition
      }
      // Prefetches only a new part that differs from the active one. Decoding starts at the later
      // of the part's start and the trim start mapped into that part.
      if (activeComposition != prefetchComposition && prefetchComposition != lastPrefetched) {
        if (nextVideoPart.texture != prefetchComposition) {
          nextVideoPart.texture = prefetchComposition
        }
        nextVideoPart.prepareFrames(
            MathUtils.max(
                prefetchComposition.getStartTime(),
                prefetchComposition.getTimeInCompositionPartAt(trimStartOffset)
            ),
            false
        )

        lastPrefetched = prefetchComposition
      }

      val frameTimeInComposition = activeComposition.getTimeInCompositionPartAt(requestTimeMs)
      // The stored time is snapped to the frame grid of frameRate after the trim start is removed.
      videoState.presentationTime =
          VideoSource.durationSnapToFrame(requestTimeMs - trimStartOffset, frameRate)
      currentVideoPart.prepareFrames(frameTimeInComposition, false)
    } else {
      // The save path looks up the part without looping, so once the time passes the last part no
      // part is found.
      val activeComposition = compositionSettings.getPart(currentFrameTime)

      if (activeComposition != null) {
        hasContent = true
        // Rebinds when the part changes, or on the first frame after a reset or release, so the
        // decoder starts fresh.
        if ((activeComposition != lastComposition || isFirstFrame)) {
          isFirstFrame = false
          currentVideoPart.texture = activeComposition
          lastComposition = activeComposition
        }
        val frameTimeInComposition = activeComposition.getTimeInCompositionPartAt(currentFrameTime)
        // frameReady turns true only when the last part cannot be opened for writing at the frame
        // just before this one.
        val videoPartCheck = currentVideoPart.ensureOpenForWrite(frameTimeInComposition - 1) || !activeComposition.isLast
        videoState.frameReady = !videoPartCheck
        videoState.presentationTime = frameOffsetNanos
      } else {
        // Past the end of the composition the frame is reported ready.
        videoState.frameReady = true
      }
    }
    resultTexture.resize(requested.width, requested.height)

    if (requested.isPreview && !currentVideoPart.ensureOpenForRead()) {
      // No video frame available yet, only record an empty frame buffer.
      val texture = resultTexture
      try {
        texture.startRecord(true, 0)
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        texture.stopRecord()
      }
    } else {
      val canvasScaleMatrix = Transformation.obtain()

      // At 90 or 270 degrees the decoded width and height are swapped before fitting into the
      // source size; the requested region of the source then fills the result.
      val isOrientationSwap = currentVideoPart.getOrientationInDegree() % 180 != 0
      val canvasRect = MultiRect.fitInto(
          MultiRect.obtain(),
          (if (isOrientationSwap) currentVideoPart.height else currentVideoPart.width).toDouble(),
          (if (isOrientationSwap) currentVideoPart.width else currentVideoPart.height).toDouble(),
          loadState.sourceSize.width.toDouble(),
          loadState.sourceSize.height.toDouble()
      )
      // Maps the requested source region onto the result's pixels. For example, a region 1000 wide
      // drawn into a width of 500 halves every canvas coordinate.
      canvasScaleMatrix.setRectToRect(requested.region, RectF(0f, 0f, requested.width.toFloat(), requested.height.toFloat()), Matrix.ScaleToFit.FILL)
      canvasScaleMatrix.mapRect(canvasRect)
      canvasScaleMatrix.recycle()

      resultTexture.drawTexture(currentVideoPart, canvasRect, requested.width, requested.height)
      canvasRect.recycle()
    }

    flagAsDirty()
    // The buffer starts at 1x1 and takes the requested size, so a request 1 pixel wide or high
    // yields null.
    return if (resultTexture.width > 1 && resultTexture.height > 1) resultTexture else null
  }

  /**
   * Seeds the counter from the presentation time, so saving continues from the shown position. It
   * then marks the frame as not ready and restarts audio.
   */
  override fun glSetup(): Boolean {
    return super.glSetup().also {
      frameOffsetNanos = videoState.presentationTime
      frameCounter = VideoSource.durationInNanoToFrame(frameOffsetNanos, frameRate)
      videoState.frameReady = false
      updateAudioState(true)
    }
  }

  override fun onOperatorReleased() {
    // If setup never ran, there are no part textures or player to release.
    if (needSetup) return
    audioPlayer.destroy()
    currentVideoPart.onUpdateAudioFrameRelease()
    nextVideoPart.onUpdateAudioFrameRelease()
  }

  override fun onRelease() {
    // Nothing was set up yet, so there are no part textures to release.
    if (needSetup) return super.onRelease()
    super.onRelease()
    audioPlayer.destroy()
    currentVideoPart.releaseGlContext()
    nextVideoPart.releaseGlContext()
    // Forces the save path to rebind its part on the next frame.
    isFirstFrame = true
  }

  override val estimatedMemoryConsumptionFactor: Float
    get() = estimatedMemoryFactor

  /**
   * An interactive restart stops the player. A hidden editor or an empty composition destroys it
   * instead. Then, if a player still exists, it plays while the video is playing outside trim mode
   * and saving, pauses in trim mode, and stops in every other case.
   */
  private fun updateAudioState(restartPart: Boolean = false) {
    val isEditorShowOperation = !showState.isResumed()

    if (restartPart && !isHeadlessRendered && !isSaving && !isEditorShowOperation && !compositions.isEmpty()) {
      audioPlayer.value.stop()
    } else if (isEditorShowOperation || compositions.isEmpty()) {
      audioPlayer.destroy()
    }
    audioPlayer.lock.withLock {
      audioPlayer.valueOrNull?.let { player ->
        if (videoState.isPlaying && !isInVideoTrimMode && !isSaving) {
          if (!player.isPlaying) player.play()
        } else if (isInVideoTrimMode) {
          player.pause()
        } else player.stop()
      }
    }
  }

  open fun refreshAudioState() {
    updateAudioState()
  }

  private var seekPending = false

  open fun onSeek() {
    // Only applies after content was drawn, and never during saving, since saving steps its own
    // frame time.
    if (hasContent && !isSaving) {
      // Re-assigning the part reloads its video source.
      currentVideoPart.texture = currentVideoPart.texture
      updateAudioState()
    }
  }

  open fun onPause() {
    // Only reacts while the editor is resumed. It marks the frame as not ready and requests a new
    // render.
    if (hasContent && !!showState.isResumed()) {
      isFirstFrame = false
      videoState.frameReady = false
      flagAsDirty()
    }
  }

  open fun onFrameTick() {
    if (!hasContent) return;

    // The offset comes from the counter before it increments, so ticks give frames 0, 1, 2 and so
    // on.
    frameOffsetNanos = VideoSource.framesDurationInNano(frameCounter++, frameRate)
    flagAsDirty()
  }

  open fun onReset() {
    if (!hasContent) return;
    // Returns the save path to frame zero and forces the next frame to rebind its part.
    frameCounter = 0
    frameOffsetNanos = 0L
    isFirstFrame = true
    flagAsDirty()
  }

  open fun onPlay() {
    updateAudioState(true)
    if (hasContent && !isSaving) {
      // Playback starts from a seek time of zero.
      videoState.seekTimeInNano = 0L
    }
  }

  fun resetSeekPending() {
    seekPending = false
  }

  private val estimatedMemoryFactor = 1f

  private var isFirstFrame = true;

  /**
   * A decoder texture that tracks which part it shows. Assigning a part binds that part's video
   * source, while assigning null keeps the previous binding.
   */
  inner class VideoPartTexture : VideoDecoderTexture() {
    init {
      setFilter(GLES20.GL_LINEAR)
    }

    var texture: VideoPart? = null
      set(value) {
        field = value
        val videoPart = value ?: return
        bindSource(videoPart.videoSource)
      }
  }
}
