package ly.img.android.pesdk.backend.operator.rox

import app.geometry.MultiRect
import glprogram.GlProgramShapeDraw
import gltexture.GLTexture
import ly.img.android.opengl.canvas.GLCanvas
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import render.MutableRequest
import render.RenderRequest
import kotlin.math.max

/**
 * The end of the preview chain: asks its source for the cropped image at the size it shows on the
 * stage and draws it onto the screen, where the crop lies on the stage.
 */
class RoxScreenOperation : RoxGlOperation() {

  override val estimatedMemoryConsumptionFactor = 0f

  private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
  private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  private val screenShape by SetupInit { GlRect(false) }
  private val drawProgram by SetupInit { GlProgramShapeDraw() }
  private val points = FloatArray(8)

  override fun doOperation(requested: RenderRequest): GLTexture {
    val stage = MultiRect.obtainFromInts(0, 0, showState.getSizeWidth(), showState.getSizeHeight())
    val onScreen = showState.computeCropRect()
    val region = transformSettings.getCropRect()

    val request = MutableRequest.obtain(requested)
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

    stage.recycle()
    onScreen.recycle()
    region.recycle()
    return texture
  }
}
