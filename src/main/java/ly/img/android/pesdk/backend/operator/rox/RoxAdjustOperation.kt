/*
 * Renders the color-adjustment settings onto the source texture in one shader pass. doOperation
 * fetches the upstream texture and returns it unchanged when the settings report no changes.
 * Otherwise it binds a frame buffer, passes the scalar settings and a color matrix from
 * buildColorMatrix to the shader, and renders. The program and frame buffer come from SetupInit
 * and are reused for every frame.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import gltexture.GLTexture
import gltexture.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixFactory
import programs.GlProgramAdjust
import render.MutableRequest
import render.RenderRequest

/**
 * Can adjust temperature and other colors of input texture.
 */
class RoxAdjustOperation : RoxGlOperation() {

  private val memoryConsumptionFactor = 1f
  private val adjustProgram by SetupInit { GlProgramAdjust() }
  private val frameBufferTexture by SetupInit {
    GlFrameBufferTexture().apply {
      setFilter(GLES20.GL_LINEAR)
    }
  }
  private val colorSettings: ColorAdjustmentSettings by lazy {
    stateHandler.getStateByKey(ColorAdjustmentSettings::class.java)
  }

  /**
   * Scratch matrix that is reset and refilled on each render, so no ColorMatrix is allocated per
   * frame.
   */
  private val colorMatrix: ColorMatrix = ColorMatrix()

  override fun doOperation(requested: RenderRequest): GLTexture {
    // The pooled copy is only needed to fetch the source and goes back to the pool right
    // afterwards.
    val request = MutableRequest.obtain(requested)
    val sourceTexture = requestSourceAsTexture(request)
    request.recycle()

    if (!colorSettings.hasChanges()) {
      return sourceTexture
    }

    // Drawing errors are only logged, and the frame buffer is still returned; finally makes sure
    // it is unbound either way.
    frameBufferTexture.inputTexture = sourceTexture
    try {
      frameBufferTexture.bind(true, 0)

      adjustProgram.apply {
        useProgram()
        setSourceTexture(sourceTexture)
        setBlacks(colorSettings.blacks)
        setWhites(colorSettings.whites)
        setTemperature(colorSettings.temperature)
        setGamma(colorSettings.gamma)
        setShadow(colorSettings.shadow)
        setHighlight(colorSettings.highlight)
        setColorMatrix(this@RoxAdjustOperation.buildColorMatrix(colorSettings, colorMatrix))
        render()
      }

    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      frameBufferTexture.unbind()
    }
    return frameBufferTexture
  }

  override val estimatedMemoryConsumptionFactor: Float
    get() = memoryConsumptionFactor

  override fun flagAsDirty() {
    super.flagAsDirty()
  }

  /**
   * The passed matrix is reset, filled and returned, so callers can reuse one instance. postConcat
   * applies each new matrix after the ones already in it, so colors pass through exposure, then
   * saturation, contrast and brightness. Changing this order changes the result when more than one
   * of these settings is non-zero.
   */
  fun buildColorMatrix(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {
    colorMatrix.reset()

    val exposure = settings.exposure
    val contrast = settings.contrast
    val saturation = settings.saturation
    val brightness = settings.brightness

    colorMatrix.postConcat(ColorMatrixFactory.exposure(exposure))
    colorMatrix.postConcat(ColorMatrixFactory.saturation(saturation))
    colorMatrix.postConcat(ColorMatrixFactory.contrast(contrast))
    colorMatrix.postConcat(ColorMatrixFactory.brightness(brightness))

    return colorMatrix
  }
}
