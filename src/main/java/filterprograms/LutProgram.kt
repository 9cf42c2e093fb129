package filterprograms

import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/**
 * Looks each colour up in a lookup table image: horizontalTiles x verticalTiles tiles of the blue
 * channel, each a red (x) by green (y) square; the result is mixed with the source by intensity.
 */
class LutProgram : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {
  fun setSourceTexture(texture: GLTexture) = setSourceImage(texture)
  fun setLookupTexture(texture: GLTexture) = setUniformTexture("u_lut", texture, 1)
  fun setIntensity(value: Float) = setUniformFloat("u_intensity", value)
  fun setTextureSize(value: Int) = setUniformFloat("u_size", value.toFloat())
  fun setHorizontalTiles(value: Int) = setUniformFloat("u_hTiles", value.toFloat())
  fun setVerticalTiles(value: Int) = setUniformFloat("u_vTiles", value.toFloat())

  companion object {
    private const val FRAGMENT_SHADER = GlProgram.SOURCE_SAMPLER + """
      uniform sampler2D u_lut;
      uniform float u_intensity;
      uniform float u_size;
      uniform float u_hTiles;
      uniform float u_vTiles;
      varying vec2 v_texCoord;
      vec2 tileCoord(float tile, vec2 rg) {
        vec2 tileSize = vec2(1.0 / u_hTiles, 1.0 / u_vTiles);
        vec2 pixel = vec2(1.0 / u_size);
        vec2 origin = vec2(mod(tile, u_hTiles), floor(tile / u_hTiles)) * tileSize;
        return origin + pixel * 0.5 + rg * (tileSize - pixel);
      }
      void main() {
        vec4 color = sourceColor(v_texCoord);
        float blue = color.b * (u_hTiles * u_vTiles - 1.0);
        vec4 low = texture2D(u_lut, tileCoord(floor(blue), color.rg));
        vec4 high = texture2D(u_lut, tileCoord(ceil(blue), color.rg));
        vec4 looked = mix(low, high, fract(blue));
        gl_FragColor = vec4(mix(color.rgb, looked.rgb, u_intensity), color.a);
      }
    """
  }
}
