package glprogram

import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/** Draws a texture onto a shape, unchanged. */
class GlProgramShapeDraw : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {

  fun setTexture(texture: GLTexture) = setSourceImage(texture)

  fun setInputTexture(texture: GLTexture) = setSourceImage(texture)

  /** The input is the camera's external texture. */
  fun setCameraTexture(isCamera: Boolean) = setExternalTexture(isCamera)

  fun texture(texture: GLTexture) = setTexture(texture)

  fun setImage(texture: GLTexture) = setTexture(texture)

  /** Draws the texture over the whole target. */
  fun draw(texture: GLTexture) {
    useProgram()
    setTexture(texture)
    render()
  }

  companion object {
    private const val FRAGMENT_SHADER = GlProgram.SOURCE_SAMPLER + """
      varying vec2 v_texCoord;
      void main() {
        gl_FragColor = sourceColor(v_texCoord);
      }
    """
  }
}
