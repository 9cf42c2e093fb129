package glprograms

import android.opengl.GLES20
import blend.BlendMode
import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/**
 * Draws a layer image over the image below it (the mask texture, sampled where the quad's second
 * coordinates point), mixed in by the blend mode and the intensity.
 */
class GlProgramLayerDraw : GlProgram(VERTEX_SHADER, FRAGMENT_SHADER) {

  fun setUniformLayerImage(texture: GLTexture) = setUniformTexture("u_image", texture, 0)

  fun setUniformIntensity(intensity: Float) = setUniformFloat("u_intensity", intensity)

  fun setUniformBlendMode(blendMode: BlendMode) = GLES20.glUniform1i(getUniform("u_blendMode"), blendMode.ordinal)

  /** The image below the layer; without one the layer is drawn as it is. */
  fun setUniformMask(texture: GLTexture?) {
    if (texture != null) setUniformTexture("u_mask", texture, 1)
    GLES20.glUniform1i(getUniform("u_hasMask"), if (texture != null) 1 else 0)
  }

  companion object {
    private const val VERTEX_SHADER = """
      attribute vec4 a_position;
      attribute vec2 a_texCoord;
      attribute vec2 a_backgroundTexCoord;
      varying vec2 v_texCoord;
      varying vec2 v_maskCoord;
      void main() {
        gl_Position = a_position;
        v_texCoord = a_texCoord;
        v_maskCoord = vec2(a_backgroundTexCoord.x, 1.0 - a_backgroundTexCoord.y);
      }
    """

    /** The modes in the order of [BlendMode]. */
    private const val FRAGMENT_SHADER = """
      precision mediump float;
      uniform sampler2D u_image;
      uniform sampler2D u_mask;
      uniform bool u_hasMask;
      uniform float u_intensity;
      uniform int u_blendMode;
      varying vec2 v_texCoord;
      varying vec2 v_maskCoord;
      vec3 blend(vec3 a, vec3 b) {
        if (u_blendMode == 1) return 1.0 - min(vec3(1.0), (1.0 - a) / max(b, vec3(0.001)));
        if (u_blendMode == 2) return min(a, b);
        if (u_blendMode == 3) return mix(2.0 * a * b, 1.0 - 2.0 * (1.0 - a) * (1.0 - b), step(0.5, b));
        if (u_blendMode == 4) return max(a, b);
        if (u_blendMode == 5) return a * b;
        if (u_blendMode == 6) return mix(2.0 * a * b, 1.0 - 2.0 * (1.0 - a) * (1.0 - b), step(0.5, a));
        if (u_blendMode == 7) return 1.0 - (1.0 - a) * (1.0 - b);
        if (u_blendMode == 8) return (1.0 - 2.0 * b) * a * a + 2.0 * b * a;
        return b;
      }
      void main() {
        vec4 layer = texture2D(u_image, v_texCoord);
        if (!u_hasMask) {
          gl_FragColor = layer * u_intensity;
        } else {
          vec4 below = texture2D(u_mask, v_maskCoord);
          vec3 base = below.rgb / max(below.a, 0.001);
          vec3 color = blend(base, layer.rgb / max(layer.a, 0.001));
          gl_FragColor = vec4(mix(base, color, layer.a * u_intensity) * below.a, below.a);
        }
      }
    """
  }
}
