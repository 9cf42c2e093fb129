/*
 * Call order: use binds the program and the texture, then setTexture, setColor and the other
 * setters fill uniforms; the shader unpremultiplies if asked, applies the colour matrix and tint,
 * masks alpha, paints pixels outside the crop rect with the outside colour and writes
 * premultiplied output.
 */
package programs

import android.graphics.Color
import android.graphics.ColorMatrix
import android.opengl.GLES20
import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/**
 * Draws a sticker texture through its colour matrix, optionally masked (background removal); the
 * parts outside the crop rect take the outside colour.
 */
class StickerProgram : GlProgram(VERTEX_SHADER, FRAGMENT_SHADER) {
  /** The texture holds premultiplied colours. */
  var premultiplied = false
  /**
   * Off by default; use only turns GL blending on when this is set, with a blend function for
   * premultiplied colours.
   */
  private var blendEnabled = false
  /**
   * Remembered so setTexture resends the last tint, white until setColor is called.
   */
  private var color = Color.WHITE

  fun setBlendEnabled(enabled: Boolean) {
    blendEnabled = enabled
  }

  /** Uses the program, with the texture of [textureHandle] bound to unit 0. */
  fun use(textureHandle: Int) {
    useProgram()
    if (blendEnabled) {
      GLES20.glEnable(GLES20.GL_BLEND)
      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }
    // Unit 0 matches the sampler unit setTexture gives u_image.
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
  }

  /**
   * Reads premultiplied at call time, so set that property before calling.
   */
  fun setTexture(texture: GLTexture) {
    setUniformTexture("u_image", texture, 0)
    GLES20.glUniform1i(getUniform("u_premultiplied"), if (premultiplied) 1 else 0)
    setColor(color)
  }

  /** Multiplies the sticker's colours; white (no change) unless set. */
  fun setColor(color: Int) {
    this.color = color
    // Example: 0x80FF0000 gives (1, 0, 0, 0.502).
    GLES20.glUniform4f(getUniform("u_color"), Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)
  }

  fun setMaskTexture(texture: GLTexture) = setUniformTexture("u_mask", texture, 1)

  /** 1 multiplies the sticker's alpha by the mask's, 0 leaves the sticker unmasked. */
  fun setMaskMode(mode: Int) = GLES20.glUniform1i(getUniform("u_maskMode"), mode)

  fun setColorMatrix(colorMatrix: ColorMatrix) = setUniformColorMatrix("u_colorMatrix", colorMatrix)

  /** RGBA, 0..1. */
  fun setOutsideColor(rgba: FloatArray) = GLES20.glUniform4fv(getUniform("u_outsideColor"), 1, rgba, 0)

  /** Width / height of the render target. */
  fun setAspectRatio(aspectRatio: Float) = setUniformFloat("u_aspectRatio", aspectRatio)

  /** The crop rect's centre and size, as fractions of the render target. */
  fun setCropRect(centerX: Float, centerY: Float, width: Float, height: Float) =
    GLES20.glUniform4f(getUniform("u_cropRect"), centerX, centerY, width, height)

  companion object {
    // Maps clip space to target fractions with y flipped, so the top is 0: position (0.5, 0.5)
    // gives (0.75, 0.25).
    private const val VERTEX_SHADER = """
      attribute vec4 a_position;
      attribute vec2 a_texCoord;
      varying vec2 v_texCoord;
      varying vec2 v_targetCoord;
      void main() {
        gl_Position = a_position;
        v_texCoord = a_texCoord;
        v_targetCoord = vec2(a_position.x * 0.5 + 0.5, 0.5 - a_position.y * 0.5);
      }
    """

    // Example: crop centre (0.5, 0.5) and size (0.5, 0.5); a pixel at (0.8, 0.5) is 0.3 from the
    // centre against a half width of 0.25, so its colour becomes the outside colour while its
    // alpha stays. Unpremultiplying divides by at least 0.001, so transparent pixels don't divide
    // by zero.
    private const val FRAGMENT_SHADER = """
      precision mediump float;
      uniform sampler2D u_image;
      uniform sampler2D u_mask;
      uniform int u_maskMode;
      uniform bool u_premultiplied;
      uniform mat4 u_colorMatrix;
      uniform vec4 u_colorMatrixOffset;
      uniform vec4 u_outsideColor;
      uniform vec4 u_color;
      uniform vec4 u_cropRect;
      uniform float u_aspectRatio;
      varying vec2 v_texCoord;
      varying vec2 v_targetCoord;
      void main() {
        vec4 color = texture2D(u_image, v_texCoord);
        if (u_premultiplied) color.rgb /= max(color.a, 0.001);
        color = clamp(u_colorMatrix * color + u_colorMatrixOffset, 0.0, 1.0) * u_color;
        if (u_maskMode == 1) color.a *= texture2D(u_mask, v_texCoord).a;
        // Distances in units of the target's height.
        vec2 scale = vec2(u_aspectRatio, 1.0);
        vec2 offset = abs(v_targetCoord - u_cropRect.xy) * scale;
        if (any(greaterThan(offset, u_cropRect.zw * 0.5 * scale))) color.rgb = u_outsideColor.rgb;
        gl_FragColor = vec4(color.rgb * color.a, color.a);
      }
    """
  }
}
