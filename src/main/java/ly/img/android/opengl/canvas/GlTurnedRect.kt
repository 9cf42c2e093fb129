/*
 * Turns a rect's corners about the centre of a pixel target and loads them as clip-space vertices.
 * Each instance reuses one point array and one Matrix.
 */
package ly.img.android.opengl.canvas

import android.graphics.Matrix
import app.geometry.MultiRect
import app.geometry.Transformation
import ly.img.android.opengl.programs.GlProgram

/**
 * A rectangle shape turned about the centre of its target: [place] places it, [enableProgram] binds a
 * program to it, [disableProgram] disables the program's attributes and [stopProgram] stops using the
 * program.
 */
class GlTurnedRect : GlRect(false) {
  private val points = FloatArray(8)
  private val rotation = Matrix()

  /**
   * Places [rect], mapped by [transform], in a [width] x [height] target, turned by [quarterTurns]
   * times 90 degrees plus [degrees] about the target's centre.
   */
  fun place(rect: MultiRect, transform: Transformation?, width: Int, height: Int, quarterTurns: Int, degrees: Float) {
    rect.getPoints(points)
    transform?.mapPoints(points)
    // Example: in a 100x100 target, one quarter turn rotates a corner at (50, 0) about (50, 50) to
    // (100, 50).
    rotation.setRotate(quarterTurns * 90f + degrees, width / 2f, height / 2f)
    rotation.mapPoints(points)
    val region = MultiRect.obtainFromInts(0, 0, width, height)
    setVertexRect(points, region)
    region.recycle()
    setVertices(points)
  }

  fun enableProgram(program: GlProgram) = bindProgram(program)

  fun disableProgram() = unbindProgram()

  /**
   * disableProgram only disables attributes; this call also takes the program out of use.
   */
  fun stopProgram() = android.opengl.GLES20.glUseProgram(0)
}
