package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.pesdk.utils.m_2
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A batch of points drawn as point sprites: [j] takes the points of a mesh, [g] binds a program
 * to them (attribute a_position), [f] draws them and [e] unbinds.
 */
class i_2 : GlContextHandle() {
  private var buffer: FloatBuffer = allocate(64)
  private var count = 0
  private var location = -1

  private fun allocate(floats: Int) = ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

  fun j(mesh: m_2) {
    count = mesh.o()
    if (buffer.capacity() < count * 2) buffer = allocate(count * 2)
    buffer.position(0)
    buffer.put(mesh.data, 0, count * 2)
    buffer.position(0)
  }

  fun g(program: GlProgram) {
    program.useProgram()
    location = program.getAttribute("a_position")
    if (location >= 0) {
      GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer)
      GlContextHandle.k(location)
    }
  }

  fun f() = GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count)

  fun e() {
    GlContextHandle.j(location)
    location = -1
  }

  override fun onRelease() {
  }
}
