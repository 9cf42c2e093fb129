package filterprograms

import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/**
 * Film grain: adds a grey noise to the source, constant over squares of grainSize pixels of a
 * width x height target.
 */
class GrainProgram : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {
  fun setSourceTexture(texture: GLTexture) = setSourceImage(texture)
  fun setGrainSize(value: Int) = setUniformFloat("u_grainSize", value.coerceAtLeast(1).toFloat())
  fun setWidth(value: Int) = setUniformFloat("u_width", value.toFloat())
  fun setHeight(value: Int) = setUniformFloat("u_height", value.toFloat())

  companion object {
    private const val FRAGMENT_SHADER = GlProgram.SOURCE_SAMPLER + """
      uniform float u_grainSize;
      uniform float u_width;
      uniform float u_height;
      varying vec2 v_texCoord;
      void main() {
        vec4 color = sourceColor(v_texCoord);
        vec2 cell = floor(v_texCoord * vec2(u_width, u_height) / u_grainSize);
        float noise = fract(sin(dot(cell, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;
        gl_FragColor = vec4(clamp(color.rgb + noise * 0.15, 0.0, 1.0), color.a);
      }
    """
  }
}
