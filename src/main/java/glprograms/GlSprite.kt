/*
 * Holds a shader pair that draws each point of a batch as a square sprite sampled from one
 * texture. The caller sets the texture, opacity and point size as uniforms before the batch is
 * drawn.
 */
package glprograms

import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/** Draws a texture as point sprites, one per point of a batch (positions 0..1, y up). */
class GlSprite : GlProgram(VERTEX_SHADER, FRAGMENT_SHADER) {

  /**
   * A null texture leaves the sampler uniform as it was.
   */
  fun setTexture(texture: GLTexture?) {
    texture?.let { setUniformTexture("u_image", it, 0) }
  }

  fun setOpacity(opacity: Float) = setUniformFloat("u_opacity", opacity)

  /** The side of each sprite, in pixels. */
  fun setPointSize(size: Float) = setUniformFloat("u_pointSize", size)

  companion object {
    // a_position * 2.0 - 1.0 maps 0..1 to clip space -1..1, so (0.5, 0.5) lands at the centre of
    // the target.
    private const val VERTEX_SHADER = """
      attribute vec2 a_position;
      uniform float u_pointSize;
      void main() {
        gl_Position = vec4(a_position * 2.0 - 1.0, 0.0, 1.0);
        gl_PointSize = u_pointSize;
      }
    """

    // Every channel, alpha included, is scaled by u_opacity, so the output stays premultiplied
    // when the texture is.
    private const val FRAGMENT_SHADER = """
      precision mediump float;
      uniform sampler2D u_image;
      uniform float u_opacity;
      void main() {
        gl_FragColor = texture2D(u_image, gl_PointCoord) * u_opacity;
      }
    """
  }
}
