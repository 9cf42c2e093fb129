/*
 * Keeps three arrays that useProgram loads into GlDrawable's buffers before every use: l for
 * positions, the array m for layer texture coordinates and n for background texture coordinates.
 * The method m fills l from a rect through GLCanvas.setVertexRect, and k fills n through
 * GLCanvas.mapVertices. The named methods below are aliases of these and of the base drawing
 * calls.
 */
package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.opengl.GLES20
import app.geometry.MultiRect
import app.geometry.Transformation
import ly.img.android.opengl.programs.GlProgram

/** The layer quad, also under the name TexturedQuad that its callers use. */
typealias TexturedQuad = GlLayerRect

class GlLayerRect : GlDrawable() {
  private var l = floatArrayOf(
    -1.0f,  // x
    1.0f,  // y
    -1.0f,  // x
    -1.0f,  // y
    1.0f,  // x
    1.0f,  // y
    1.0f,  // x
    -1.0f,  // y
  )

  /**
   * These texture coordinates put v = 0 at the first corner, unlike GLCanvas.DEFAULT_TEX_COORDS,
   * which puts v = 1 there. No shown method changes this array.
   */
  private var m = floatArrayOf(
    0.0f,
    0.0f,
    0.0f,
    1.0f,
    1.0f,
    0.0f,
    1.0f,
    1.0f
  )

  private var n = floatArrayOf(
    0.0f,
    0.0f,
    0.0f,
    1.0f,
    1.0f,
    0.0f,
    1.0f,
    1.0f
  )

  /**
   * o starts true and is only ever set true, so useProgram reloads all three arrays each time.
   */
  private var o = true

  override fun useProgram(program: GlProgram) {
    // o is set by k and m; when true, the three arrays are passed to i before the base class uses
    // the program.
    if (o) {
      setVertices(l, m, n)
    }

    super.useProgram(program)
  }

  public fun j() {
    // Draw the quad as a triangle strip
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
  }

  /**
   * Example: contextRect 0,0,100,100 and a corner at (25, 50) store (0.25, 0.5) in n.
   */
  fun k(
    rect: MultiRect,
    transform: Transformation? = null,
    contextRect: MultiRect
  ) {
    o = true
    // n is overwritten with the rect's corners, optionally transformed, then passed with
    // contextRect to GLCanvas.mapVertices.
    rect.getPoints(n)

    transform?.mapPoints(n)
    GLCanvas.mapVertices(
      n,
      contextRect
    )
  }

  /**
   * Example: contextRect 0,0,100,100 and a corner at (25, 50) store clip (-0.5, 0.0) in l.
   */
  fun m(
    rect: MultiRect,
    transform: Transformation? = null,
    contextRect: MultiRect
  ) {
    o = true
    // Same steps as k, but writing into l and passing it to GLCanvas.setVertexRect.
    rect.getPoints(l)
    transform?.mapPoints(l)

    GLCanvas.setVertexRect(l,
      contextRect
    )
  }

  private val p = Matrix()

  fun updateVertices(rect: MultiRect, transform: Transformation? = null, region: MultiRect) = m(rect, transform, region)
  fun fill(rect: MultiRect, transform: Transformation?, region: MultiRect) = m(rect, transform, region)
  /**
   * These two aliases feed the background coordinates n, not the array m.
   */
  fun updateTexCoords(rect: MultiRect, transform: Transformation? = null, region: MultiRect) = k(rect, transform, region)
  fun update(rect: MultiRect, transform: Transformation?, region: MultiRect) = k(rect, transform, region)

  /** Setting a program uses it with this quad's attributes. */
  var program: GlProgram? = null
    set(value) {
      field = value
      value?.let { useProgram(it) }
    }

  fun bind(program: GlProgram) = useProgram(program)
  fun enable(program: GlProgram) = useProgram(program)
  fun attachProgram(program: GlProgram) = useProgram(program)
  fun draw() = j()
  fun drawLayer() = j()
  fun unbind() = release()
  fun disable() = release()

}
