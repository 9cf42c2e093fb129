/*
 * Drives an export in time slices. Each doAChunkOfWork call starts the export once, then calls
 * processChunk with a rising step count until it answers DONE or the slice runs out. The export is
 * finished after the DONE step. Subclasses do the work and may post a texture for the preview,
 * which is handed out once at the end of the slice.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import app.geometry.MultiRect
import gltexture.GLTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import render.MutableRequest

/**
 * Writes the export, a chunk of work per render of the [RoxSaveOperation]: the first chunk starts
 * the export, each chunk processes steps for a time slice, and the last step finishes it.
 */
abstract class AbstractRoxSaver(private val saveOperation: RoxSaveOperation) {

  /**
   * Only DONE ends the loop; INIT_PHASE and PROCESSING both let it go on while the slice lasts.
   */
  enum class ChunkResult { INIT_PHASE, PROCESSING, DONE }

  protected val stateHandler: StateHandler = saveOperation.stateHandler

  /** A low priority export works in shorter slices, to leave the GL thread to the editor. */
  var isLowPriority = false

  var isFinished = false
    private set

  private var isStarted = false
  /**
   * Counts processChunk calls across all slices and is never reset.
   */
  private var iterationStep = 0
  private var previewTexture: GLTexture? = null

  /** The GL context was (re)created: GL objects of the saver are to be made again. */
  open fun onGlContextCreated() {
  }

  protected abstract fun startExport()

  protected abstract fun processChunk(iterationStep: Int): ChunkResult

  /** A slice of work ends. */
  protected abstract fun interruptChunkBench()

  /** A slice of work starts. */
  protected abstract fun startChunkBench()

  protected abstract fun finishingExport()

  /** Does one slice of work; returns the texture to show in the preview, if any. */
  fun doAChunkOfWork(): GLTexture? {
    // After the finishing step, every call returns null at once.
    if (isFinished) return null
    if (!isStarted) {
      isStarted = true
      startExport()
    }
    startChunkBench()
    // The loop runs at least once even if the slice is already over; a slice lasts 50 ms normally
    // and 10 ms at low priority.
    val end = System.nanoTime() + if (isLowPriority) LOW_PRIORITY_SLICE_NS else SLICE_NS
    var result: ChunkResult
    do {
      result = processChunk(iterationStep++)
    } while (result != ChunkResult.DONE && System.nanoTime() < end)
    interruptChunkBench()
    if (result == ChunkResult.DONE) {
      finishingExport()
      isFinished = true
    }
    // The texture is handed out and then cleared, so each one is shown once; the result is null
    // when none was posted during this slice.
    return previewTexture.also { previewTexture = null }
  }

  /** Renders the export chain for [region] (image coordinates) at full resolution; null while it is not complete. */
  protected fun requestTile(region: MultiRect): GLTexture? {
    val request = MutableRequest.obtain()
    request.isPreview = false
    request.setSourceSample(1f)
    request.setRegion(region)
    val texture = saveOperation.requestSourceAsTextureIfDone(request)
    request.recycle()
    return texture
  }

  /** Shows this texture in the preview after the current slice. */
  protected fun updatePreviewTexture(texture: GLTexture) {
    previewTexture = texture
  }

  private companion object {
    const val SLICE_NS = 50_000_000L
    const val LOW_PRIORITY_SLICE_NS = 10_000_000L
  }
}
