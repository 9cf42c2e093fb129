/*
 * Shades the area outside the crop region of the texture. doOperation fetches the upstream texture
 * and returns it as it is unless three conditions hold: the aspect is hidden, the crop is not an
 * identity crop, and either the aspect is rotated or the request needs cropping. Otherwise it
 * works out the crop rectangle for the request's source area and copies the permanent crop rect
 * from the editor show state. It then draws the source through the crop-mask shader into a reused
 * frame buffer.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.geometry.MultiRect
import glprograms.GlProgramCropMask
import gltexture.GLTexture
import gltexture.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import render.MutableRequest
import render.RenderRequest

/**
 * Draws the crop mask over the source texture.
 */

class RoxCropMaskOperation : RoxGlOperation() {

  private val memoryConsumptionFactor = 1f
  private val cropMaskProgram by SetupInit { GlProgramCropMask() }
  private val transformSettings: TransformSettings by lazy {
    stateHandler.getStateByKey(TransformSettings::class.java)
  }
  private val showState: EditorShowState by lazy {
    stateHandler.getStateByKey(EditorShowState::class.java)
  }
  private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
    GlFrameBufferTexture().apply {
      setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
    }
  }

  override fun doOperation(requested: RenderRequest): GLTexture {
    val request = MutableRequest.obtain(requested)

    val sourceTexture = requestSourceAsTexture(request)
    request.recycle()

    val aspect = transformSettings.resolveAspect()
    // An identity crop never gets a mask, even when the aspect is rotated.
    val needsMaskShade = aspect.isHidden &&
      (aspect.isRotated || requested.needsCrop()) && !transformSettings.isIdentityCrop()

    return if (!needsMaskShade) {
      sourceTexture
    } else {
      val cropRect = transformSettings.computeCropRect(requested.sourceRect)
      // This pooled copy must be recycled; that happens after the try block, once drawing is done
      // or has failed.
      val permanentCropRect = MultiRect.obtainCopy(showState.getPermanentCropRect())
      val cropCenterX = cropRect.centerX()
      val cropCenterY = cropRect.centerY()
      // The corner radius is half the shorter crop side minus half a pixel, so a 400x300 crop
      // gives 149.5.
      val innerRadius = (Math.min(cropRect.width, cropRect.height) / 2f) - 0.5f

      frameBufferTexture.inputTexture = sourceTexture
      try {
        frameBufferTexture.bind(true, 0)

        cropMaskProgram.setSourceTextureId(sourceTexture.textureHandle)

        // Start cropping
        frameBufferTexture.apply {
          try {
            bind(true, 0)
            cropMaskProgram.apply {
              useProgram()
              // Inside this apply block, width and height are the frame buffer's own size, not the
              // crop rect's.
              setupCrop(requested.isFinal, permanentCropRect, width, height)
              setCropMaskColor(transformSettings.cropMaskColor)
              setTextureSize(width, height)
              setCornerRadius(innerRadius)
              setOpacity(1f)
              setCenter(cropCenterX, cropCenterY)
              setSourceTexture(sourceTexture)
              render()
            }
          } catch (e: Exception) {
            // Errors are logged rather than thrown, so the frame buffer is returned even if this
            // draw failed.
            e.printStackTrace()
          } finally {
            unbind()
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        frameBufferTexture.unbind()
      }
      permanentCropRect.recycle()
      frameBufferTexture
    }
  }

  override val estimatedMemoryConsumptionFactor: Float
    get() = memoryConsumptionFactor

  override fun flagAsDirty() {
    super.flagAsDirty()
  }
}
