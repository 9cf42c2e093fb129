/*
 * Fills the render target with one soft round dot in a uniform colour. Hardness and colour are set
 * as uniforms, then draw() runs the program.
 */
package glprograms

import android.opengl.GLES20
import ly.img.android.opengl.programs.GlProgram

/** Draws a round brush dot over the whole target, solid up to the hardness and fading out to the edge. */
class GlSpriteDrawer : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {

  /** 0..1: the part of the radius that is drawn fully. */
  fun setHardness(hardness: Float) = setUniformFloat("u_hardness", hardness)

  fun setColor(red: Float, green: Float, blue: Float, alpha: Float) =
    GLES20.glUniform4f(getUniform("u_color"), red, green, blue, alpha)

  fun draw() = render()

  companion object {
    // distance is 0 at the centre and 1 at the middle of each edge. With hardness 0.5, a fragment
    // at 0.75 gets alpha 0.5, and corners beyond 1 get alpha 0. Capping hardness at 0.999 keeps
    // smoothstep's first edge below its second, which GLSL leaves undefined otherwise. The output
    // colour is premultiplied by alpha.
    private const val FRAGMENT_SHADER = """
      precision mediump float;
      uniform float u_hardness;
      uniform vec4 u_color;
      varying vec2 v_texCoord;
      void main() {
        float distance = length(v_texCoord - 0.5) * 2.0;
        float alpha = 1.0 - smoothstep(min(u_hardness, 0.999), 1.0, distance);
        gl_FragColor = vec4(u_color.rgb * u_color.a, u_color.a) * alpha;
      }
    """
  }
}
