/*
 * Saves a still image. Each chunk asks for the crop region at full resolution. The first tile that
 * arrives is read back into a Bitmap and ends the export, which then compresses that bitmap into
 * the output uri.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import gltexture.GlFrameBufferTexture
import license.AppContext
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation

/** Writes the cropped image at full resolution into the export's output, in [format]. */
abstract class RoxSaverImage(
  saveOperation: RoxSaveOperation,
  private val format: Bitmap.CompressFormat
) : AbstractRoxSaver(saveOperation) {

  private val saveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
  private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  /**
   * Held from the DONE chunk until finishingExport; cleared when an export starts.
   */
  private var bitmap: Bitmap? = null

  override fun startExport() {
    bitmap = null
  }

  override fun processChunk(iterationStep: Int): ChunkResult {
    val region = transformSettings.getCropRect()
    val texture = requestTile(region)
    region.recycle()
    // A tile that is not ready yet keeps the saver looping, within this slice and the following
    // ones.
    texture ?: return ChunkResult.INIT_PHASE
    // The tile is drawn into a frame buffer of its own size so it can be read back, and that
    // buffer's GL objects are released right after.
    val target = GlFrameBufferTexture.create(texture.width, texture.height)
    target.drawTexture(texture)
    bitmap = target.toBitmap()
    target.releaseGlContext()
    updatePreviewTexture(texture)
    return ChunkResult.DONE
  }

  override fun interruptChunkBench() {
  }

  override fun startChunkBench() {
  }

  override fun finishingExport() {
    // Without an output uri, or when no stream opens, nothing is written; use closes the stream.
    val output = saveState.outputUri ?: return
    AppContext.getAppContext().contentResolver.openOutputStream(output)?.use {
      bitmap?.compress(format, 95, it)
    }
  }
}
