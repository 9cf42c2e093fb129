package filterprograms

import android.graphics.Color
import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/**
 * The duotone filter: maps the luminance of each pixel onto a gradient from the dark to the light
 * colour; intensity -1..1 moves the luminance toward dark or light before the lookup.
 */
class GradientProgram : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {
  fun setSourceTexture(texture: GLTexture) = setSourceImage(texture)
  fun setIntensity(value: Float) = setUniformFloat("u_intensity", value)
  fun setLightColor(color: Int) = setColor("u_lightColor", color)
  fun setDarkColor(color: Int) = setColor("u_darkColor", color)

  fun setLightColor(r: Float, g: Float, b: Float, a: Float) = android.opengl.GLES20.glUniform4f(getUniform("u_lightColor"), r, g, b, a)
  fun setDarkColor(r: Float, g: Float, b: Float, a: Float) = android.opengl.GLES20.glUniform4f(getUniform("u_darkColor"), r, g, b, a)

  private fun setColor(name: String, color: Int) {
    android.opengl.GLES20.glUniform4f(
      getUniform(name), Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f
    )
  }

  companion object {
    private const val FRAGMENT_SHADER = GlProgram.SOURCE_SAMPLER + """
      uniform float u_intensity;
      uniform vec4 u_lightColor;
      uniform vec4 u_darkColor;
      varying vec2 v_texCoord;
      void main() {
        vec4 color = sourceColor(v_texCoord);
        float luma = clamp(dot(color.rgb, vec3(0.299, 0.587, 0.114)) + u_intensity * 0.5, 0.0, 1.0);
        gl_FragColor = vec4(mix(u_darkColor.rgb, u_lightColor.rgb, luma), color.a);
      }
    """
  }
}
