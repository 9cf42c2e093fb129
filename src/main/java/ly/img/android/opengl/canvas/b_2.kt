/*
 * Keeps a full-screen quad of interleaved position and texture coordinates in a GL array buffer
 * and binds it to a program's a_position and a_texCoord attributes for a four-vertex
 * triangle-strip draw. Method g creates and uploads the buffer on first use through c, h and d,
 * then sets the attribute pointers. f draws, and e disables the attributes and unbinds. onRelease
 * passes the buffer id to deleteBuffer and resets it to -1, so the next g uploads again.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.opengl.programs.GlProgram
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

open class b_2() : GlContextHandle() {

  private var a: Int = -1
  private var c: FloatBuffer? = null
  private var b = true


  private var d = -1
  private var e = -1

  private fun d() {
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, a)
    val vertexBuffer = c
    // The size is in bytes: 16 floats times 4 gives 64.
    GLES20.glBufferData(
      GLES20.GL_ARRAY_BUFFER, vertexBuffer!!.capacity() * 4, vertexBuffer,
      GLES20.GL_STATIC_DRAW
    )
    b = false
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
  }

  private fun h() {
    // Request a direct FloatBuffer based on the number of vertices
    c = c?.takeIf {
      // An existing buffer is kept only if it holds exactly the 16 quad floats.
      it.capacity() == g.size
    }
    if (c == null) {
      b = true
      c = ByteBuffer.allocateDirect(g.size * 4).order(
        ByteOrder.nativeOrder()).asFloatBuffer()
    }
    c!!.position(0)
    c!!.put(g)
    c!!.position(0)
  }

  fun c() {
    if (a == -1) {
      a = GlContextHandle.createBuffer()
      h()
      d()
    }
  }

  public fun e() {
    if (a != -1) {
      GlContextHandle.disableAttribute(d)
      GlContextHandle.disableAttribute(e)
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }
  }

  public fun f() {
    // Draw the quad (2 triangles)
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
  }

  public fun g(program: GlProgram) {
    c()
    d = program.getAttribute("a_position")
    e = program.getAttribute("a_texCoord")
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, a)
    // Each vertex is four floats, a 16-byte stride; position reads from byte 0 and texCoord from
    // byte 8.
    GlContextHandle.attributePointer(d, 2, GLES20.GL_FLOAT, false, 16, 0)
    GlContextHandle.attributePointer(e, 2, GLES20.GL_FLOAT, false, 16, 8)
    GlContextHandle.enableAttribute(d)
    GlContextHandle.enableAttribute(e)
  }

  override fun onRelease() {
    if (a != -1) {
      GlContextHandle.deleteBuffer(a)
      a = -1
    }
    b = true
  }

  companion object {
    @JvmField
    val g = floatArrayOf(
      // X, Y, U, V
      -1.0f, 1.0f, 0.0f, 1.0f,  // Top-left
      -1.0f, -1.0f, 0.0f, 0.0f,  // Bottom-left
      1.0f, 1.0f, 1.0f, 1.0f,  // Top-right
      1.0f, -1.0f, 1.0f, 0.0f // Bottom-right
    )
  }
}
