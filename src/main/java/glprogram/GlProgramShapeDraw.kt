package glprogram

import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/** Draws a texture onto a shape, unchanged. */
class GlProgramShapeDraw : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {

  fun setTexture(texture: GLTexture) {
    setUniformTexture("u_image", texture, 0)
  }

  fun texture(texture: GLTexture) = setTexture(texture)

  fun setImage(texture: GLTexture) = setTexture(texture)

  /** Draws the texture over the whole target. */
  fun draw(texture: GLTexture) {
    useProgram()
    setTexture(texture)
    render()
  }

  companion object {
    private const val FRAGMENT_SHADER = """
      precision mediump float;
      uniform sampler2D u_image;
      varying vec2 v_texCoord;
      void main() {
        gl_FragColor = texture2D(u_image, v_texCoord);
      }
    """
  }
}
