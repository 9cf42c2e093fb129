/*
 * Turns the editor's load source into GL textures for each render request. doOperation first
 * returns a texture from sourceTextureAsRequestedOrNull if there is one. Otherwise it draws the
 * requested region of a SourceTextureTile into a new frame buffer texture. glSetup creates that
 * tile and the shared preview texture, and updateSourceImage does nothing until glSetup has run.
 * In preview mode, a square crop is also drawn into the companion's previewTexture.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.net.Uri
import android.opengl.GLES20.GL_LINEAR
import app.geometry.MultiRect
import gltexture.GLTexture
import gltexture.GlFrameBufferTexture
import gltexture.SourceTextureTile
import ly.img.android.opengl.canvas.GlContextHandle
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import render.RenderRequest
import resources.R
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Operator to load the [ImageSource] of an image or a video into GL.
 */
class RoxLoadOperation : RoxGlOperation() {
  private var sourceUri: Uri? = null
  private lateinit var sourceTileTexture: SourceTextureTile
  private var released = false
  private var sourceIsImage = false
  /**
   * Set whenever a source texture is returned; the next tile-based render uses it to recompute
   * sourceIsImage once.
   */
  private var wasSourceUsed: Boolean = false
  private val loadState: LoadState by lazy { stateHandler.getState(LoadState::class.java) }
  private val saveState: EditorSaveState by lazy { stateHandler.getState(EditorSaveState::class.java) }
  private val loadSettings: LoadSettings by lazy { stateHandler.getState(LoadSettings::class.java) }

  override val estimatedMemoryConsumptionFactor: Float = 1f

  @Suppress("MemberVisibilityCanBePrivate")
  val previewShape: GlRect by SetupInit { GlRect() }

  /**
   * Reset to true whenever the source changes and cleared after the first complete draw, so
   * notifySourcePreloaded fires once per source.
   */
  private var needsInitialLoad = true


  override fun doOperation(requested: RenderRequest): GLTexture {
    val sourceTexture = sourceTextureAsRequestedOrNull(requested)

    if (sourceTexture != null) {
      // In preview mode, also draw the source texture into the shared preview texture.
      wasSourceUsed = true
      if (requested.isPreview) {
        previewTexture?.let { previewTexture ->
          val rect = MultiRect.obtainFromInts(0, 0, requested.width, requested.height)
          // The crop side is the smaller dimension; for example, a 1920x1080 request gives a
          // 1080x1080 rect.
          val size = min(rect.width, rect.height)
          rect.setSize(size, size, null)
          previewTexture.drawTexture(sourceTexture, rect, requested.width, requested.height)
          rect.recycle()
        }
      }
      return sourceTexture
    } else {
      // Only a final render of a non-image source is marked incomplete when no source texture is
      // available.
      if (!requested.isPreview && !sourceIsImage) {
        // If requested is a preview we don't need to reject
        flagAsIncomplete()
      }
    }

    if (wasSourceUsed) {
      wasSourceUsed = false
      // Re-derives sourceIsImage from the tile and the load state after source textures were in
      // use.
      sourceIsImage = sourceTileTexture.hasSource() && loadState.sourceType === LoadState.SourceType.IMAGE
    }

    if (!requested.isPreview) {
      if (!sourceTileTexture.hasSource()) {
        // Final renders load the source on demand, while preview requests only clear the released
        // flag.
        updateSourceImage()
      }
    } else if (released) {
      released = false
    }

    val texture = GlFrameBufferTexture.create(requested.width, requested.height)
    texture.setFilter(GL_LINEAR)

    // The third argument is true only for final renders; a false result means the region could not
    // be drawn completely.
    if (!sourceTileTexture.drawTo(
        requested.region,
        texture,
        !requested.isPreview)
    ) {
      // The tile texture could not be drawn completely.
      flagAsIncomplete()
    } else if (needsInitialLoad) {
      needsInitialLoad = false
      loadState.notifySourcePreloaded()
    }


    if (requested.isPreview) {
      previewTexture?.let { previewTexture ->
        val rect = MultiRect.obtainCopy(requested.region)
        val size = min(rect.width, rect.height)
        rect.setSize(size, size, null)
        sourceTileTexture.drawTo(rect, previewTexture, false)
        rect.recycle()
      }

    }

    // canCache is only set true in updateSourceImage's image branch; otherwise the operation stays
    // dirty and is redrawn.
    if (!canCache) {
      flagAsDirty()
    }


    return texture
  }

  /** The image rect on screen changed: the requested region is drawn again. */
  fun onUpdateRect() = flagAsDirty()

  fun updateSourceImage() {
    // Before glSetup creates the tile there is nothing to update; glSetup calls this again once
    // the load state is resolved.
    if (!::sourceTileTexture.isInitialized) {
      return
    }
    val uri = loadSettings.source

    // Comparing URIs means repeated calls with the same source do not reload the tile; the VIDEO
    // branch sets no image source.
    if (sourceUri != uri) {
      when (loadState.sourceType) {
        LoadState.SourceType.VIDEO -> {
          sourceIsImage = false
        }
        LoadState.SourceType.BROKEN -> {
          sourceTileTexture.setImageSource(ImageSource.create(R.drawable.imgly_broken_or_missing_file), false)
        }
        else -> {
          sourceIsImage = true
          sourceTileTexture.setImageSource(ImageSource.create(
              loadSettings.source),
              saveState.isExporting)
          canCache = true
        }
      }
      // Wait for the complete reload for the image.
      needsInitialLoad = true
      sourceUri = uri
    }
  }

  override fun glSetup(): Boolean {
    if (!::sourceTileTexture.isInitialized) {
      sourceTileTexture = SourceTextureTile().apply {
        // Tile updates re-render the operation, except while exporting.
        setUpdateListener {
          if (!saveState.isExporting) {
            flagAsDirty()
          }
        }
      }


      // Sized 72 × uiDensity pixels per side, so a density of 2 gives 144x144.
      previewTexture = GlFrameBufferTexture(
          (72f * uiDensity).roundToInt(),
          (72f * uiDensity).roundToInt()).also { texture ->
        texture.setFilter(GL_LINEAR)
      }
    }

    // Setup reports failure until the load state is resolved.
    return if (loadState.isResolved()) {
      updateSourceImage()
      true
    } else false
  }

  override fun onRelease() {
    super.onRelease()
    // Cleared again by the next preview request in doOperation.
    released = true;
  }

  companion object {
    /**
     * Shared by all instances through the companion; it is null until glSetup creates it.
     */
    var previewTexture: GlFrameBufferTexture? by GlContextHandle.PropertyDelegate { null as GlFrameBufferTexture? }

    /** The newest camera thumbnail. */
    @JvmField
    val thumbnailCache = ThumbnailCache()
  }

  /** Holds the texture of the newest thumbnail that was stored. */
  class ThumbnailCache {
    /**
     * store replaces this reference with the newest texture.
     */
    var texture: GLTexture? = null
      private set

    fun store(texture: GLTexture) {
      this.texture = texture
    }
  }

}
