/*
 * Each setter writes one fragment shader uniform; the shader then applies the steps in a fixed
 * order per pixel.
 */
package programs

import android.graphics.ColorMatrix
import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/** The colour adjustment pass: levels, temperature, gamma, shadows and highlights, then a colour matrix. */
class GlProgramAdjust : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {
  fun setSourceTexture(texture: GLTexture) = setUniformTexture("u_image", texture, 0)
  fun setBlacks(value: Float) = setUniformFloat("u_blacks", value)
  fun setWhites(value: Float) = setUniformFloat("u_whites", value)
  fun setTemperature(value: Float) = setUniformFloat("u_temperature", value)
  fun setGamma(value: Float) = setUniformFloat("u_gamma", value)
  fun setShadow(value: Float) = setUniformFloat("u_shadows", value)
  fun setHighlight(value: Float) = setUniformFloat("u_highlights", value)
  fun setColorMatrix(colorMatrix: ColorMatrix) = setUniformColorMatrix("u_colorMatrix", colorMatrix)

  companion object {
    // Per pixel: blacks and whites rescale the range, e.g. blacks 0.4 and whites 0 map c to (c
    // minus 0.1) / 0.9; shadows lift pixels with luma below 0.5 and highlights those above;
    // temperature adds 0.1 times its value to red and takes it from blue; gamma 2 raises to the
    // power 0.5, turning 0.25 into 0.5; the max calls keep both divisions away from zero.
    private const val FRAGMENT_SHADER = """
      precision mediump float;
      uniform sampler2D u_image;
      uniform float u_blacks;
      uniform float u_whites;
      uniform float u_temperature;
      uniform float u_gamma;
      uniform float u_shadows;
      uniform float u_highlights;
      uniform mat4 u_colorMatrix;
      uniform vec4 u_colorMatrixOffset;
      varying vec2 v_texCoord;
      void main() {
        vec4 color = texture2D(u_image, v_texCoord);
        vec3 rgb = clamp((color.rgb - u_blacks * 0.25) / max(1.0 + u_whites * 0.25 - u_blacks * 0.25, 0.001), 0.0, 1.0);
        float luma = dot(rgb, vec3(0.299, 0.587, 0.114));
        rgb += u_shadows * 0.25 * (1.0 - smoothstep(0.0, 0.5, luma)) + u_highlights * 0.25 * smoothstep(0.5, 1.0, luma);
        rgb += vec3(u_temperature, 0.0, -u_temperature) * 0.1;
        rgb = pow(clamp(rgb, 0.0, 1.0), vec3(1.0 / max(u_gamma, 0.001)));
        gl_FragColor = clamp(u_colorMatrix * vec4(rgb, color.a) + u_colorMatrixOffset, 0.0, 1.0);
      }
    """
  }
}
