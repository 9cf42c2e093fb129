/*
 * Keeps three eight-float client buffers, one per attribute, with buffer index i belonging to
 * ATTRIBUTES[i]. useProgram points each attribute the program has at its buffer and enables it,
 * and release disables the same locations again.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import ly.img.android.opengl.programs.GlProgram

/**
 * A quad drawn as a triangle strip with three attributes per corner: its position in clip space
 * (a_position), the layer's texture coordinate (a_texCoord) and the coordinate of the same point
 * in the texture below it (a_backgroundTexCoord).
 */
open class GlDrawable @JvmOverloads constructor(
  vertices: FloatArray = GLCanvas.DEFAULT_VERTICES,
  val isStatic: Boolean = false
) : GlContextHandle() {

  private val buffers = Array(3) { ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer() }
  /**
   * These are the locations from the last useProgram, -1 where the program lacks the attribute, so
   * release skips them.
   */
  private val locations = IntArray(3) { -1 }

  init {
    setVertices(vertices, GLCanvas.DEFAULT_TEX_COORDS, GLCanvas.DEFAULT_TEX_COORDS)
  }

  fun setVertices(vertices: FloatArray, texCoords: FloatArray, backgroundTexCoords: FloatArray) {
    // Each array must hold at least eight floats; only the first eight are copied.
    arrayOf(vertices, texCoords, backgroundTexCoords).forEachIndexed { i, values ->
      buffers[i].position(0)
      buffers[i].put(values, 0, 8)
      buffers[i].position(0)
    }
  }

  /** Uses the program and feeds the three attributes into it. */
  open fun useProgram(program: GlProgram) {
    program.useProgram()
    ATTRIBUTES.forEachIndexed { i, name ->
      locations[i] = program.getAttribute(name)
      if (locations[i] >= 0) {
        GLES20.glVertexAttribPointer(locations[i], 2, GLES20.GL_FLOAT, false, 0, buffers[i])
        GLES20.glEnableVertexAttribArray(locations[i])
      }
    }
  }

  /** Disables the attributes that [useProgram] enabled. */
  fun release() {
    locations.forEach { GlContextHandle.disableAttribute(it) }
  }

  /**
   * There is nothing to free here: the buffers are ordinary memory, not GL objects.
   */
  override fun onRelease() {
  }

  private companion object {
    val ATTRIBUTES = arrayOf("a_position", "a_texCoord", "a_backgroundTexCoord")
  }
}
