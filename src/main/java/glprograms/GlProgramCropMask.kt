package glprograms

import android.graphics.Color
import android.opengl.GLES20
import app.geometry.MultiRect
import gltexture.GLTexture
import ly.img.android.opengl.programs.GlProgram

/**
 * Draws the source with the mask of a round crop: inside the circle around the centre the source
 * shows; outside it is shaded with the mask colour in the preview and cut away in the export.
 */
class GlProgramCropMask : GlProgram(VERTEX_SHADER_DEFAULT, FRAGMENT_SHADER) {

  /** Binds a texture, by its GL handle, to the unit of the source sampler. */
  fun setSourceTextureId(textureHandle: Int) {
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
  }

  fun setSourceTexture(texture: GLTexture) = setUniformTexture("u_image", texture, 0)

  /** [isFinal] cuts outside the mask instead of shading; the crop rect limits the mask to it. */
  fun setupCrop(isFinal: Boolean, cropRect: MultiRect, width: Int, height: Int) {
    setUniformFloat("u_final", if (isFinal) 1f else 0f)
    GLES20.glUniform4f(
      getUniform("u_cropRect"),
      cropRect.left / width, cropRect.top / height, cropRect.right / width, cropRect.bottom / height
    )
  }

  fun setCropMaskColor(color: Int) {
    GLES20.glUniform4f(
      getUniform("u_maskColor"), Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f
    )
  }

  fun setTextureSize(width: Int, height: Int) = setUniformVec2("u_size", width.toFloat(), height.toFloat())
  fun setCornerRadius(radius: Float) = setUniformFloat("u_radius", radius)
  fun setOpacity(opacity: Float) = setUniformFloat("u_opacity", opacity)
  fun setCenter(x: Float, y: Float) = setUniformVec2("u_center", x, y)

  companion object {
    private const val FRAGMENT_SHADER = """
      precision mediump float;
      uniform sampler2D u_image;
      uniform vec2 u_size;
      uniform vec2 u_center;
      uniform float u_radius;
      uniform vec4 u_maskColor;
      uniform float u_opacity;
      uniform float u_final;
      uniform vec4 u_cropRect;
      varying vec2 v_texCoord;
      void main() {
        vec4 color = texture2D(u_image, v_texCoord);
        vec2 pos = vec2(v_texCoord.x, 1.0 - v_texCoord.y);
        bool inCrop = pos.x >= u_cropRect.x && pos.y >= u_cropRect.y && pos.x <= u_cropRect.z && pos.y <= u_cropRect.w;
        bool inMask = distance(pos * u_size, u_center) <= u_radius;
        if (inCrop && inMask) {
          gl_FragColor = color;
        } else if (u_final > 0.5) {
          gl_FragColor = vec4(0.0);
        } else {
          gl_FragColor = mix(color, vec4(u_maskColor.rgb, 1.0), u_maskColor.a * u_opacity);
        }
      }
    """
  }
}
