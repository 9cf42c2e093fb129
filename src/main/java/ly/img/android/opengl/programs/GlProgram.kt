/*
 * Compiles and links a vertex and a fragment shader lazily on the current GL context, and caches
 * attribute and uniform locations for the linked program. Shapes call useProgram and getAttribute
 * to feed their vertex arrays, and subclasses set uniforms through the setUniform helpers. render
 * draws the shape bound by GLCanvas.bindProgram, or else a per-thread full-target quad. When the
 * context is lost, onRelease deletes the program and clears the cache, so the next use builds it
 * again.
 */
package ly.img.android.opengl.programs

import android.graphics.ColorMatrix
import android.opengl.GLES20
import gltexture.GLTexture
import ly.img.android.opengl.canvas.GLCanvas
import ly.img.android.opengl.canvas.GlContextHandle

/**
 * A GL shader program, built from its two shader sources on first use. Attribute and uniform
 * locations are looked up once per program build.
 */
abstract class GlProgram(
  private val vertexShaderSource: String,
  private val fragmentShaderSource: String
) : GlContextHandle() {

  var programHandle = 0
    private set
  /**
   * Keys carry an a: or u: prefix, so an attribute and a uniform of the same name do not share an
   * entry; -1 results are cached as well.
   */
  private val locations = HashMap<String, Int>()

  private fun compile(type: Int, source: String): Int {
    val shader = GLES20.glCreateShader(type)
    GLES20.glShaderSource(shader, source)
    GLES20.glCompileShader(shader)
    val status = IntArray(1)
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
    if (status[0] == 0) {
      val log = GLES20.glGetShaderInfoLog(shader)
      GLES20.glDeleteShader(shader)
      throw IllegalStateException("Shader of ${javaClass.simpleName} does not compile: $log")
    }
    return shader
  }

  private fun buildIfNeeded() {
    if (programHandle == 0) {
      val vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexShaderSource)
      val fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource)
      val program = GLES20.glCreateProgram()
      GLES20.glAttachShader(program, vertexShader)
      GLES20.glAttachShader(program, fragmentShader)
      GLES20.glLinkProgram(program)
      // Shaders deleted after linking stay attached and are freed with the program, so nothing
      // needs tracking.
      GLES20.glDeleteShader(vertexShader)
      GLES20.glDeleteShader(fragmentShader)
      val status = IntArray(1)
      GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
      // On failure programHandle stays 0, so every later use compiles, links and throws again.
      if (status[0] == 0) {
        val log = GLES20.glGetProgramInfoLog(program)
        GLES20.glDeleteProgram(program)
        throw IllegalStateException("Program ${javaClass.simpleName} does not link: $log")
      }
      programHandle = program
      // Locations belong to one linked program, so any from an earlier build are dropped.
      locations.clear()
    }
  }

  fun useProgram() {
    buildIfNeeded()
    GLES20.glUseProgram(programHandle)
  }

  /** The location of a vertex attribute, -1 if the program has none of that name. */
  fun getAttribute(name: String): Int {
    buildIfNeeded()
    return locations.getOrPut("a:$name") { GLES20.glGetAttribLocation(programHandle, name) }
  }

  /** The location of a uniform, -1 if the program has none of that name. */
  fun getUniform(name: String): Int {
    buildIfNeeded()
    return locations.getOrPut("u:$name") { GLES20.glGetUniformLocation(programHandle, name) }
  }

  /** Binds the texture to the given unit and points the sampler uniform at it. */
  fun setUniformTexture(name: String, texture: GLTexture, unit: Int) {
    // glUniform calls act on the program in use, so useProgram must come first. The sampler is set
    // to whatever bindToUnit returns.
    GLES20.glUniform1i(getUniform(name), texture.bindToUnit(unit))
  }

  fun setUniformFloat(name: String, value: Float) = GLES20.glUniform1f(getUniform(name), value)

  fun setUniformVec2(name: String, x: Float, y: Float) = GLES20.glUniform2f(getUniform(name), x, y)

  /**
   * Sends an android ColorMatrix (4x5, offsets in 0..255) as a mat4 uniform `name` and a vec4
   * uniform `name`Offset (offsets in 0..1).
   */
  fun setUniformColorMatrix(name: String, colorMatrix: ColorMatrix) {
    val m = colorMatrix.array
    // A ColorMatrix row is five floats: four factors and an offset. Element i of the column-major
    // mat4 is row i % 4, column i / 4; for example, i = 1 reads m[5], the red factor of the green
    // row. The offsets m[4], m[9], m[14] and m[19] are divided by 255, so 25.5 becomes 0.1.
    val columnMajor = FloatArray(16) { m[(it % 4) * 5 + it / 4] }
    GLES20.glUniformMatrix4fv(getUniform(name), 1, false, columnMajor, 0)
    GLES20.glUniform4f(getUniform(name + "Offset"), m[4] / 255f, m[9] / 255f, m[14] / 255f, m[19] / 255f)
  }

  private var externalSource = false

  /** The next source image is an external (camera) texture: see [SOURCE_SAMPLER]. */
  fun setExternalTexture(isExternal: Boolean) {
    externalSource = isExternal
  }

  /** Binds [texture] to unit 0 as the source image of a shader that samples it by [SOURCE_SAMPLER]. */
  fun setSourceImage(texture: GLTexture) {
    setUniformTexture(if (externalSource) "u_imageExternal" else "u_image", texture, 0)
    // The unused sampler points at IDLE_UNIT, so the 2D sampler and the external sampler never
    // name the same unit.
    GLES20.glUniform1i(getUniform(if (externalSource) "u_image" else "u_imageExternal"), IDLE_UNIT)
    GLES20.glUniform1i(getUniform("u_isExternal"), if (externalSource) 1 else 0)
  }

  /** The shape bound to this program (GLCanvas.bindProgram), if any. */
  internal var boundShape: GLCanvas? = null

  /** Draws the shape bound to this program, else the whole target; the program must be in use. */
  fun render() {
    // A shape bound through bindProgram is drawn as it stands. Otherwise the full-target quad is
    // bound, drawn and unbound, which clears boundShape again.
    boundShape?.let { return it.draw() }
    val shape = fullRect
    shape.bindProgram(this)
    shape.draw()
    shape.unbindProgram()
  }

  /** Binds the whole target as the shape that [render] draws, until [end]. */
  fun begin() = fullRect.bindProgram(this)

  fun end() = fullRect.unbindProgram()

  override fun onRelease() {
    if (programHandle != 0) {
      GLES20.glDeleteProgram(programHandle)
      programHandle = 0
    }
    locations.clear()
  }

  companion object {
    /**
     * There is one quad per GL thread, made again after a context loss through PropertyDelegate.
     */
    private val fullRect by PropertyDelegate { GLCanvas(GLCanvas.DEFAULT_VERTICES, true) }

    /** The texture unit the unused one of the two source samplers points at, apart from any in use. */
    private const val IDLE_UNIT = 7

    /**
     * Fragment shader head for a source image that is a 2D or an external texture: sourceColor(uv)
     * samples the one that [setSourceImage] bound.
     */
    const val SOURCE_SAMPLER = """
      #extension GL_OES_EGL_image_external : require
      precision highp float;
      uniform sampler2D u_image;
      uniform samplerExternalOES u_imageExternal;
      uniform bool u_isExternal;
      vec4 sourceColor(vec2 uv) {
        return u_isExternal ? texture2D(u_imageExternal, uv) : texture2D(u_image, uv);
      }
    """

    /** Vertex shader that passes a quad's position and texture coordinate through. */
    const val VERTEX_SHADER_DEFAULT = """
      attribute vec4 a_position;
      attribute vec2 a_texCoord;
      varying vec2 v_texCoord;
      void main() {
        gl_Position = a_position;
        v_texCoord = a_texCoord;
      }
    """
  }
}
