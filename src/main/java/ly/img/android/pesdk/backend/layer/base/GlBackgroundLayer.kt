/*
 * Base class for GL layers that can paint a background texture across the canvas before drawing
 * their own content. drawWithBackground runs every registered setup block and then glSetup on
 * first use. Both are re-armed when the GL context handle reports a rebind or release. Once setup
 * succeeds, the texture is drawn with the quad program when the canvas has mode 16 and a texture
 * is given, and drawContent then runs.
 */
package ly.img.android.pesdk.backend.layer.base

import android.opengl.GLES20
import render.RenderRequest
import glprogram.GlProgramShapeDraw
import gltexture.GLTexture
import ly.img.android.opengl.canvas.GLCanvas
import ly.img.android.opengl.canvas.GlContextHandle
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class GlBackgroundLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {
  private var glCanvas: GLCanvas? = null
  private var quadBuffer: GlProgramShapeDraw? = null
  private var contextDetector: GlContextHandle? = null
  private var hasDrawn = false
  private var setupPending = true
  private var needsGlSetup = true

  override fun glSetup(): Boolean {
    glCanvas = GLCanvas(GLCanvas.DEFAULT_VERTICES, true)
    quadBuffer = GlProgramShapeDraw()
    return true
  }

  abstract fun isBackgroundNeeded(): Boolean

  protected abstract fun drawContent(requested: RenderRequest, backgroundTexture: GLTexture?)

  fun drawWithBackground(requested: RenderRequest, backgroundTexture: GLTexture?): Boolean {
    hasDrawn = false
    if (setupPending) {
      setupPending = false
      needsGlSetup = true
      contextDetector = object : GlContextHandle() {
        override fun onRebound() {
          super.onRebound()
          setupPending = true
          needsGlSetup = true
        }

        override fun onRelease() {
          setupPending = true
          needsGlSetup = true
        }
      }
      setupBlocks.forEach {
        it.initialize()
      }
    }
    // glSetup is retried on every call until it returns true, and the method returns false until
    // then.
    if (needsGlSetup) {
      needsGlSetup = !glSetup()
    }
    if (!needsGlSetup) {
      if (showState.hasCanvasMode(16) && backgroundTexture != null) {
        // The non-null assertions depend on glSetup having created both the canvas and the quad
        // program.
        glCanvas!!.bindProgram(quadBuffer!!)
        quadBuffer!!.setTexture(backgroundTexture)
        // Four vertices as a triangle strip make up the single quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        glCanvas!!.unbindProgram()
      }
      // drawContent is called whether or not a background was drawn.
      drawContent(requested, backgroundTexture)
      return !hasDrawn
    }
    return false
  }
}
