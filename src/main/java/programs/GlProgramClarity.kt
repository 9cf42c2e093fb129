/*
 * Sharpens by adding back the difference between each pixel and the mean of 25 neighbours, scaled
 * by the clarity setter.
 */
package programs

import android.graphics.ColorMatrix
import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/** Clarity: raises local contrast against a blurred neighbourhood, then a colour matrix. */
class GlProgramClarity : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {
  fun setSourceTexture(texture: GLTexture) = setUniformTexture("u_image", texture, 0)
  /**
   * Pass one texel's size in texture coordinates; samples step two of these, so the 5 by 5 grid
   * spans 9 by 9 texels.
   */
  fun setTexelSize(x: Float, y: Float) = setUniformVec2("u_texelSize", x, y)
  fun setClarity(value: Float) = setUniformFloat("u_clarity", value)
  fun setColorMatrix(colorMatrix: ColorMatrix) = setUniformColorMatrix("u_colorMatrix", colorMatrix)

  companion object {
    // Example: clarity 0.5, pixel 0.6 and mean 0.5 give 0.65; negative clarity softens toward the
    // mean.
    private const val FRAGMENT_SHADER = """
      precision mediump float;
      uniform sampler2D u_image;
      uniform vec2 u_texelSize;
      uniform float u_clarity;
      uniform mat4 u_colorMatrix;
      uniform vec4 u_colorMatrixOffset;
      varying vec2 v_texCoord;
      void main() {
        vec4 color = texture2D(u_image, v_texCoord);
        vec3 blur = vec3(0.0);
        for (int x = -2; x <= 2; x++) {
          for (int y = -2; y <= 2; y++) {
            blur += texture2D(u_image, v_texCoord + vec2(float(x), float(y)) * u_texelSize * 2.0).rgb;
          }
        }
        vec3 rgb = clamp(color.rgb + (color.rgb - blur / 25.0) * u_clarity, 0.0, 1.0);
        gl_FragColor = clamp(u_colorMatrix * vec4(rgb, color.a) + u_colorMatrixOffset, 0.0, 1.0);
      }
    """
  }
}
