/*
 * A GLCanvas quad that can be placed from a rect and drawn with a program in one call; its extra
 * members are aliases of GLCanvas calls.
 */
package ly.img.android.opengl.canvas

import app.geometry.MultiRect
import app.geometry.Transformation
import ly.img.android.opengl.programs.GlProgram

/** A rectangle shape, by default the whole target. */
open class GlRect @JvmOverloads constructor(
  vertices: FloatArray = DEFAULT_VERTICES,
  isStatic: Boolean = true
) : GLCanvas(vertices, isStatic) {
  constructor(isStatic: Boolean) : this(DEFAULT_VERTICES, isStatic)

  constructor(vertices: FloatArray, texCoords: FloatArray, isStatic: Boolean) : this(vertices, isStatic) {
    setTexCoords(texCoords)
  }

  /** Places the shape on [rect], mapped by [transform], in a target that shows [region]. */
  fun setShape(rect: MultiRect, transform: Transformation? = null, region: MultiRect) {
    val points = FloatArray(8)
    rect.getPoints(points)
    transform?.mapPoints(points)
    setVertexRect(points, region)
    setVertices(points)
  }

  fun drawTransformed(rect: MultiRect, transform: Transformation?, region: MultiRect) = setShape(rect, transform, region)

  /** Draws the shape with [program], set up by [setup] once it is in use. */
  fun <T : GlProgram> render(program: T, setup: (T) -> Unit) {
    // Uniforms set in setup apply to the program in use, so bindProgram must come first and
    // unbindProgram last.
    bindProgram(program)
    setup(program)
    draw()
    unbindProgram()
  }

  fun attach(program: GlProgram) = bindProgram(program)

  fun beginDraw() = draw()
}
