/*
 * Applies the clarity setting to the source texture in one shader pass. doOperation fetches the
 * upstream texture and returns it untouched when clarity is exactly zero. Otherwise it draws into
 * a reused frame buffer. The shader gets the clarity factor, the size of one texel and a color
 * matrix derived from the same factor.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import gltexture.GLTexture
import gltexture.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixFactory
import programs.GlProgramClarity
import render.MutableRequest
import render.RenderRequest

/**
 * Applies the clarity adjustment to the input texture.
 */
class RoxClarityOperation : RoxGlOperation() {

  private val memoryConsumptionFactor = 1f
  private val clarityProgram by SetupInit { GlProgramClarity() }
  private val frameBufferTexture by SetupInit {
    GlFrameBufferTexture().apply {
      setFilter(GLES20.GL_LINEAR)
    }
  }
  private val colorSettings: ColorAdjustmentSettings by lazy {
    stateHandler.getStateByKey(ColorAdjustmentSettings::class.java)
  }

  private val colorMatrix: ColorMatrix = ColorMatrix()

  override fun doOperation(requested: RenderRequest): GLTexture {
    val request = MutableRequest.obtain(requested)
    val sourceTexture = requestSourceAsTexture(request)
    // The pooled copy is returned once the source is fetched; the texel size below reads the
    // original request instead.
    request.recycle()

    if (colorSettings.clarity == 0f) {
      return sourceTexture
    }

    frameBufferTexture.inputTexture = sourceTexture

    try {
      frameBufferTexture.bind(true, 0)
      val clarityFactor = colorSettings.clarity

      clarityProgram.apply {
        useProgram()
        setSourceTexture(sourceTexture)
        // Texel size is the reciprocal of the requested size: a 1000x500 request gives 0.001 by
        // 0.002.
        setTexelSize(1f / requested.width, 1f / requested.height)
        setClarity(clarityFactor)
        // Clarity also lowers saturation and raises contrast in proportion to its value. For
        // example, a clarity of 0.5 gives saturation -0.15 and contrast 0.05, and a negative
        // clarity flips both signs.
        colorMatrix.apply {
          reset()
          postConcat(ColorMatrixFactory.saturation(-clarityFactor * 0.3f))
          postConcat(ColorMatrixFactory.contrast(clarityFactor * 0.1f))
        }
        setColorMatrix(colorMatrix)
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
}
