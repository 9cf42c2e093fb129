package glprograms

import android.opengl.GLES20
import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/** Draws a painted chunk texture in one colour (premultiplied), its alpha as coverage. */
class GlPathDrawable : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {

  fun setTexture(texture: GLTexture) = setUniformTexture("u_image", texture, 0)

  fun setColor(red: Float, green: Float, blue: Float, alpha: Float) =
    GLES20.glUniform4f(getUniform("u_color"), red, green, blue, alpha)

  companion object {
    private const val FRAGMENT_SHADER = """
      precision mediump float;
      uniform sampler2D u_image;
      uniform vec4 u_color;
      varying vec2 v_texCoord;
      void main() {
        gl_FragColor = u_color * texture2D(u_image, v_texCoord).a;
      }
    """
  }
}
