/*
 * Draws the preview onto the screen. It asks the source for the crop region, sampled down by how
 * much smaller the crop shows on screen and transformed by the canvas matrix. It then draws that
 * texture onto a rectangle placed where the crop lies within the stage. Only when the pipette
 * state asks does it read back a square of the just-drawn pixels around the pipette point. The
 * rects it obtains are recycled before the texture is returned.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Color
import android.opengl.GLES20
import app.geometry.MultiRect
import glprogram.GlProgramShapeDraw
import gltexture.GLTexture
import ly.img.android.opengl.canvas.GLCanvas
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import render.MutableRequest
import render.RenderRequest
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The end of the preview chain: asks its source for the cropped image at the size it shows on the
 * stage and draws it onto the screen, where the crop lies on the stage. While the colour pipette
 * is active, it hands the pipette the pixels drawn around its point.
 */
class RoxScreenOperation : RoxGlOperation() {

  override val estimatedMemoryConsumptionFactor = 0f

  private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  private val colorPipetteState by lazy { stateHandler.getStateModel(ColorPipetteState::class.java) }
  private val screenShape by SetupInit { GlRect(false) }
  private val drawProgram by SetupInit { GlProgramShapeDraw() }
  /**
   * A reused corner buffer of four x,y pairs, filled by getPoints on each render.
   */
  private val points = FloatArray(8)

  override fun doOperation(requested: RenderRequest): GLTexture {
    val stage = MultiRect.obtainFromInts(0, 0, showState.getSizeWidth(), showState.getSizeHeight())
    val onScreen = showState.computeCropRect()
    val region = transformSettings.getCropRect()

    val request = MutableRequest.obtain(requested)
    // The source sample is the crop width over the on-screen width: a 4000 px crop shown 1000 px
    // wide gives 4. A zero on-screen width counts as 1, and the result never drops below 0.001.
    request.setSourceSample(max(region.width() / max(onScreen.width(), 1f), 0.001f))
    request.setRegion(region)
    val canvasMatrix = showState.obtainCanvasMatrix()
    request.transformation.set(canvasMatrix)
    canvasMatrix.recycle()
    val texture = requestSourceAsTexture(request)
    request.recycle()

    onScreen.getPoints(points)
    GLCanvas.setVertexRect(points, stage)
    screenShape.setVertices(points)
    screenShape.bindProgram(drawProgram)
    drawProgram.setTexture(texture)
    screenShape.draw()
    screenShape.unbindProgram()

    // Sampled after the draw so the read-back sees this frame; this happens only while the pipette
    // is the active layer and consumeReset answers true.
    if (colorPipetteState.isActiveLayer && colorPipetteState.consumeReset()) {
      samplePipette()
    }

    stage.recycle()
    onScreen.recycle()
    region.recycle()
    return texture
  }

  /** Reads the square of drawn pixels centred on the pipette's point and hands it to the pipette. */
  private fun samplePipette() {
    val size = PIPETTE_SAMPLE_SIZE
    // Four bytes per pixel: 9 × 9 × 4 = 324 bytes.
    val buffer = ByteBuffer.allocateDirect(size * size * 4).order(ByteOrder.nativeOrder())
    // GL rows count from the bottom of the stage, the pipette's point from the top.
    val x = colorPipetteState.pointX.roundToInt() - size / 2
    // Example: stage height 1000 and pointY 300 give y = 1000 - 300 - 4 = 696, the bottom row of
    // the square.
    val y = showState.getSizeHeight() - colorPipetteState.pointY.roundToInt() - size / 2
    GLES20.glReadPixels(x, y, size, size, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
    // RGBA bytes, bottom row first, become ARGB colours, top row first.
    val pixels = IntArray(size * size) {
      // The output index runs top row first: it = 0 reads buffer row 8, at byte (8 × 9 + 0) × 4 =
      // 288.
      val i = ((size - 1 - it / size) * size + it % size) * 4
      // Masking with 0xFF turns the signed byte into 0..255.
      val byte = { offset: Int -> buffer.get(i + offset).toInt() and 0xFF }
      Color.argb(byte(3), byte(0), byte(1), byte(2))
    }
    colorPipetteState.setPixels(pixels, size, size)
    colorPipetteState.smoothToSample()
  }

  companion object {
    /** Side of the pixel square the pipette samples; odd, so its middle pixel is the point. */
    const val PIPETTE_SAMPLE_SIZE = 9
  }
}
