package effectprograms

import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/** Unsharp masking against the four direct neighbours of each texel. */
class GlProgramSharpness : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {
  fun texture(texture: GLTexture) = setUniformTexture("u_image", texture, 0)
  /** The size of one texel in texture coordinates. */
  fun imageSize(x: Float, y: Float) = setUniformVec2("u_texelSize", x, y)
  fun sharpness(value: Float) = setUniformFloat("u_sharpness", value)
  fun draw() = render()

  companion object {
    private const val FRAGMENT_SHADER = """
      precision mediump float;
      uniform sampler2D u_image;
      uniform vec2 u_texelSize;
      uniform float u_sharpness;
      varying vec2 v_texCoord;
      void main() {
        vec4 color = texture2D(u_image, v_texCoord);
        vec3 around = texture2D(u_image, v_texCoord + vec2(u_texelSize.x, 0.0)).rgb
          + texture2D(u_image, v_texCoord - vec2(u_texelSize.x, 0.0)).rgb
          + texture2D(u_image, v_texCoord + vec2(0.0, u_texelSize.y)).rgb
          + texture2D(u_image, v_texCoord - vec2(0.0, u_texelSize.y)).rgb;
        gl_FragColor = vec4(clamp(color.rgb + (color.rgb * 4.0 - around) * u_sharpness, 0.0, 1.0), color.a);
      }
    """
  }
}
