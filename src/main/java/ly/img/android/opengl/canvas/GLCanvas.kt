/*
 * Holds a quad's corner positions and texture coordinates in two native-order direct float buffers
 * and hands them to a program as client-side vertex arrays. bindProgram puts the program in use,
 * points a_position and a_texCoord at the buffers and records itself as the program's bound shape.
 * draw then issues one four-vertex triangle strip, and unbindProgram disables the attributes
 * again. The companion's helpers turn pixel or rect coordinates into clip space or 0..1 texture
 * space before setVertices loads them.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import app.geometry.MultiRect
import ly.img.android.opengl.programs.GlProgram

/**
 * A quad drawn as a triangle strip: four vertex positions (x, y) in clip space and four texture
 * coordinates (u, v), fed to a program's a_position and a_texCoord.
 */
open class GLCanvas @JvmOverloads constructor(
  vertices: FloatArray = DEFAULT_VERTICES,
  /** Static shapes keep their vertices; others are expected to change them per draw. */
  val isStatic: Boolean = true
) : GlContextHandle() {

  constructor(isStatic: Boolean) : this(DEFAULT_VERTICES, isStatic)

  /**
   * Each buffer holds eight floats, four x,y pairs. The set methods copy exactly the first eight
   * values, so a shorter array throws and a longer one is cut.
   */
  private val vertexBuffer = floatBuffer(8)
  private val texCoordBuffer = floatBuffer(8)
  private var boundProgram: GlProgram? = null
  private var positionLocation = -1
  private var texCoordLocation = -1

  init {
    setVerticesAndTexCoords(vertices, DEFAULT_TEX_COORDS)
  }

  fun setVertices(vertices: FloatArray) {
    // The position goes back to 0 after the copy because GL reads the attribute data from the
    // buffer's current position.
    vertexBuffer.position(0)
    vertexBuffer.put(vertices, 0, 8)
    vertexBuffer.position(0)
  }

  fun setTexCoords(texCoords: FloatArray) {
    texCoordBuffer.position(0)
    texCoordBuffer.put(texCoords, 0, 8)
    texCoordBuffer.position(0)
  }

  fun setVerticesAndTexCoords(vertices: FloatArray, texCoords: FloatArray) {
    setVertices(vertices)
    setTexCoords(texCoords)
  }

  /** Uses the program and feeds this shape's vertices into it. */
  fun bindProgram(program: GlProgram) {
    program.useProgram()
    boundProgram = program
    // This lets GlProgram.render draw this shape without being handed it.
    program.boundShape = this
    positionLocation = program.getAttribute("a_position")
    texCoordLocation = program.getAttribute("a_texCoord")
    // A location of -1 means the program's shaders lack that attribute, so it is left untouched.
    if (positionLocation >= 0) {
      GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
      GLES20.glEnableVertexAttribArray(positionLocation)
    }
    if (texCoordLocation >= 0) {
      GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer)
      GLES20.glEnableVertexAttribArray(texCoordLocation)
    }
  }

  /** As [bindProgram]. */
  fun enable(program: GlProgram) = bindProgram(program)

  /** As [bindProgram]. */
  fun useProgram(program: GlProgram) = bindProgram(program)

  /** As [unbindProgram]. */
  fun endDraw() = unbindProgram()

  /** As [unbindProgram]. */
  fun disable() = unbindProgram()

  /** Places the shape on [rect], given in pixels of the current viewport. */
  fun set(rect: MultiRect) {
    // Example: a 200x100 viewport and the point (50, 25) give clip (-0.5, 0.5). The viewport's own
    // x and y offset is not used, and a zero size is raised to 1 to avoid dividing by zero.
    val viewport = IntArray(4)
    GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
    val points = FloatArray(8)
    rect.getPoints(points)
    val target = MultiRect.obtainFromInts(0, 0, viewport[2].coerceAtLeast(1), viewport[3].coerceAtLeast(1))
    setVertexRect(points, target)
    target.recycle()
    setVertices(points)
  }

  fun draw() {
    // With the corner order of DEFAULT_VERTICES, the four vertices form two triangles that cover
    // the quad.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
  }

  fun unbindProgram() {
    GlContextHandle.disableAttribute(positionLocation)
    GlContextHandle.disableAttribute(texCoordLocation)
    // The program's bound shape is cleared only if it is still this one, so a shape bound later to
    // the same program is kept.
    boundProgram?.let { if (it.boundShape === this) it.boundShape = null }
    boundProgram = null
  }

  /** Sets the viewport of a newly made current context. */
  fun initialize(width: Int, height: Int) {
    GLES20.glViewport(0, 0, width, height)
  }

  override fun onRelease() {
    // The buffers are ordinary memory, not GL objects, so a lost context only needs the program
    // reference dropped.
    boundProgram = null
  }

  companion object {
    /** Top-left, bottom-left, top-right, bottom-right of the whole target. */
    @JvmField
    val DEFAULT_VERTICES = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)

    /** The same corners upside down. */
    @JvmField
    val FLIPPED_VERTICES = floatArrayOf(-1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f)

    /** Texture coordinates of the whole texture, in the order of [DEFAULT_VERTICES]. */
    @JvmField
    val DEFAULT_TEX_COORDS = floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)

    /** Maps points given in the coordinates of [rect] to clip space (-1..1, y up), in place. */
    @JvmStatic
    fun setVertexRect(points: FloatArray, rect: MultiRect) {
      // Example: rect 0,0,200,100 and the point (150, 25) give x = 150/200*2-1 = 0.5 and y =
      // 1-25/100*2 = 0.5. y is inverted, so rect.top maps to +1, the top of clip space.
      for (i in points.indices step 2) {
        points[i] = (points[i] - rect.left) / rect.width() * 2f - 1f
        points[i + 1] = 1f - (points[i + 1] - rect.top) / rect.height() * 2f
      }
    }

    /** Scales texture coordinates (u, v pairs) in place. */
    @JvmStatic
    fun applyUvScale(uv: FloatArray, scaleX: Float, scaleY: Float) {
      // Example: scaleX 0.5 turns u = 1 into 0.5, so the shape samples only the left half of the
      // texture.
      for (i in uv.indices step 2) {
        uv[i] *= scaleX
        uv[i + 1] *= scaleY
      }
    }

    /** Maps points given in the coordinates of [rect] to texture coordinates of it (0..1), in place. */
    @JvmStatic
    fun mapVertices(points: FloatArray, rect: MultiRect) {
      // Unlike setVertexRect, y is not inverted here: rect.top maps to 0. Example: rect
      // 0,0,200,100 and the point (50, 75) give (0.25, 0.75). A zero-width or zero-height rect
      // divides by zero and yields infinite or NaN values.
      for (i in points.indices step 2) {
        points[i] = (points[i] - rect.left) / rect.width()
        points[i + 1] = (points[i + 1] - rect.top) / rect.height()
      }
    }

    /**
     * Floats take four bytes each, and native byte order lets GL read the values as written.
     */
    private fun floatBuffer(size: Int): FloatBuffer =
      ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
  }
}
