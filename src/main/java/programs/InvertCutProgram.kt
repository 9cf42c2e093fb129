/*
 * setColor writes to whatever program is current, so it must come after this one is in use; the
 * vertex shader passes the second coordinates through unchanged.
 */
package programs

import android.opengl.GLES20
import ly.img.android.opengl.programs.GlProgram

/** Fills a quad with one colour except for the hole that its second coordinates mark (0..1). */
class InvertCutProgram : GlProgram(VERTEX_SHADER, FRAGMENT_SHADER) {

  fun setColor(red: Float, green: Float, blue: Float, alpha: Float) =
    GLES20.glUniform4f(getUniform("u_color"), red, green, blue, alpha)

  companion object {
    private const val VERTEX_SHADER = """
      attribute vec4 a_position;
      attribute vec2 a_backgroundTexCoord;
      varying vec2 v_cutCoord;
      void main() {
        gl_Position = a_position;
        v_cutCoord = a_backgroundTexCoord;
      }
    """

    // Inside means both coordinates in 0..1, e.g. (0.5, 0.5); (1.2, 0.5) is outside and gets the
    // colour premultiplied, so (1, 0, 0, 0.5) writes (0.5, 0, 0, 0.5).
    private const val FRAGMENT_SHADER = """
      precision mediump float;
      uniform vec4 u_color;
      varying vec2 v_cutCoord;
      void main() {
        bool inHole = all(greaterThanEqual(v_cutCoord, vec2(0.0))) && all(lessThanEqual(v_cutCoord, vec2(1.0)));
        gl_FragColor = inHole ? vec4(0.0) : vec4(u_color.rgb * u_color.a, u_color.a);
      }
    """
  }
}
