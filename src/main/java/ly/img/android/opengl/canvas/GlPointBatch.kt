/*
 * Copies a mesh's point coordinates into a growing client buffer and draws them as GL_POINTS.
 * Calls run in the order setPoints, enable with a program, draw, then disable.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.pesdk.utils.MeshPoints
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A batch of points drawn as point sprites: [setPoints] takes the points of a mesh, [enable]
 * binds a program to them (attribute a_position), [draw] draws them and [disable] unbinds.
 */
class GlPointBatch : GlContextHandle() {
  /**
   * The buffer starts with room for 32 points. setPoints replaces it with a larger one when needed
   * and never shrinks it.
   */
  private var buffer: FloatBuffer = allocate(64)
  private var count = 0
  private var location = -1

  private fun allocate(floats: Int) = ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

  fun setPoints(mesh: MeshPoints) {
    count = mesh.count()
    if (buffer.capacity() < count * 2) buffer = allocate(count * 2)
    buffer.position(0)
    // mesh.data must hold at least count*2 floats, one x,y pair per point.
    buffer.put(mesh.data, 0, count * 2)
    buffer.position(0)
  }

  fun enable(program: GlProgram) {
    program.useProgram()
    location = program.getAttribute("a_position")
    if (location >= 0) {
      GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer)
      GlContextHandle.enableAttribute(location)
    }
  }

  /**
   * A count of 0 draws nothing.
   */
  fun draw() = GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count)

  fun disable() {
    GlContextHandle.disableAttribute(location)
    location = -1
  }

  override fun onRelease() {
  }
}
