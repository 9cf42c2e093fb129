/*
 * use picks which sampler the shader reads and must come before setUniformImage, which binds the
 * texture to the chosen sampler on unit 0.
 */
package programs

import android.graphics.ColorMatrix
import android.opengl.GLES20
import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/** Draws the frame texture (a 2D or an external one) through a colour matrix that sets its opacity. */
class GlProgramFrameOpacity : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {
  private var isExternal = false

  fun use(isExternalTexture: Boolean) {
    isExternal = isExternalTexture
    useProgram()
    // Set right after useProgram, since uniforms go to the current program.
    GLES20.glUniform1i(getUniform("u_isExternal"), if (isExternalTexture) 1 else 0)
  }

  fun setUniformImage(texture: GLTexture) {
    setUniformTexture(if (isExternal) "u_imageExternal" else "u_image", texture, 0)
    // The unused sampler is pointed at unit 1, because two samplers of different types must not
    // share a unit when drawing.
    GLES20.glUniform1i(getUniform(if (isExternal) "u_image" else "u_imageExternal"), 1)
  }

  fun setUniformColorMatrix(colorMatrix: ColorMatrix) = setUniformColorMatrix("u_colorMatrix", colorMatrix)

  companion object {
    private const val FRAGMENT_SHADER = """
      #extension GL_OES_EGL_image_external : require
      precision mediump float;
      uniform sampler2D u_image;
      uniform samplerExternalOES u_imageExternal;
      uniform bool u_isExternal;
      uniform mat4 u_colorMatrix;
      uniform vec4 u_colorMatrixOffset;
      varying vec2 v_texCoord;
      void main() {
        vec4 color = u_isExternal ? texture2D(u_imageExternal, v_texCoord) : texture2D(u_image, v_texCoord);
        gl_FragColor = clamp(u_colorMatrix * color + u_colorMatrixOffset, 0.0, 1.0);
      }
    """
  }
}
