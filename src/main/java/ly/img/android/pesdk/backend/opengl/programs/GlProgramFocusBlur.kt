/*
 * Draws one quad whose fragments blend between the levels of a texture batch, chosen per pixel.
 * The injected source must define float blurAmount(vec2), because main calls it. Calls must follow
 * one order: withUseProgram makes the program current and stores the level count. Then setup,
 * setRadius, and reset or the border and pivot setters set uniforms on the current program.
 * setTexture uploads the textures and the stored count, and draw renders.
 */
package ly.img.android.pesdk.backend.opengl.programs

import android.opengl.GLES20
import app.geometry.MultiRect
import gltexture.TextureBatch
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgram

/**
 * A focus blur pass over the levels of a [TextureBatch]: each fragment reads the level that its
 * blur amount (the function blurAmount that the subclass gives, in image coordinates) and the radius ask
 * for, mixing the two nearest levels.
 */
abstract class GlProgramFocusBlur(blurAmountFunction: String) : GlProgram(VERTEX_SHADER, fragmentShader(blurAmountFunction)) {
  private val shape = GlRect(false)
  /**
   * Defaults to 1, so only level 0 is sampled until withUseProgram sets a larger count.
   */
  private var levelCount = 1

  /** Uses the program; the levels are read one texture each ([TextureBatch.TextureMode.TEXTURE_CHOICE]). */
  fun withUseProgram(textureMode: TextureBatch.TextureMode, levelCount: Int) {
    // Stored before useProgram, because setTexture uploads it later.
    this.levelCount = levelCount
    useProgram()
  }

  /** Back to the whole texture, placed on the whole target. */
  fun reset() {
    // A zero border selects the whole texture. A pivot of 0.5 leaves positions unscaled, because
    // 0.5 × 2 = 1.
    setTextureCoords(0f, 0f, 0f, 0f)
    setPivot(0.5f, 0.5f)
  }

  /** The image region that the target shows, and the size of the source in pixels. */
  fun setup(region: MultiRect, previewRect: MultiRect, sourceWidth: Int, sourceHeight: Int) {
    // The region is given as left, top, width and height. For example, region (0.25, 0, 0.5, 1)
    // with v_relative.x 0.5 gives point x = 0.25 + 0.5 × 0.5 = 0.5.
    GLES20.glUniform4f(getUniform("u_region"), region.left, region.top, region.width(), region.height())
    setSourceSize(sourceWidth, sourceHeight)
  }

  fun setSourceSize(width: Int, height: Int) = setUniformVec2("u_sourceSize", width.toFloat(), height.toFloat())

  /**
   * The level of detail (lod) is the blur amount times log2 of the radius, with the radius first
   * raised to at least 1. For example, radius 8 and amount 1 give lod 3. A radius of 1 or less
   * gives lod 0, the level read first.
   */
  fun setRadius(radius: Float) = setUniformFloat("u_radius", radius)

  /** The border to leave out on each side, relative to the texture size. */
  fun setTextureCoords(left: Float, top: Float, right: Float, bottom: Float) =
    GLES20.glUniform4f(getUniform("u_texCoordBorder"), left, top, right, bottom)

  /** The half size of the quad on the target: 0.5 fills it; a negative x reads the texture mirrored. */
  fun setPivot(x: Float, y: Float) = setUniformVec2("u_pivot", x, y)

  fun setTexture(texture: TextureBatch) {
    // Binds the batch's textures to the u_levels sampler array, starting at texture unit 0.
    texture.bindTextures(getUniform("u_levels"), 0)
    // Uploads 8 ivec4 values, 32 ints, from spriteInfo. level() reads x and y as a size and z as
    // an inset. For example, 100×100 with inset 2 and uv 0.5 gives (2 + 0.5 × 96) / 100 = 0.5.
    GLES20.glUniform4iv(getUniform("u_spriteInfo"), 8, texture.spriteInfo, 0)
    // Uses the count stored by withUseProgram, so that call must come first.
    GLES20.glUniform1f(getUniform("u_levelCount"), levelCount.toFloat())
  }

  fun draw() {
    // Binds the shape's attributes to this program, draws, and unbinds again.
    shape.bindProgram(this)
    shape.draw()
    shape.unbindProgram()
  }

  companion object {
    /**
     * Scales positions by abs(u_pivot) × 2, and flips texture x when the pivot's x is negative.
     * The border narrows the texture window: a border of 0.1 on every side maps 0–1 onto 0.1–0.9.
     */
    private const val VERTEX_SHADER = """
      attribute vec4 a_position;
      attribute vec2 a_texCoord;
      uniform vec4 u_texCoordBorder;
      uniform vec2 u_pivot;
      varying vec2 v_texCoord;
      varying vec2 v_relative;
      void main() {
        gl_Position = vec4(a_position.xy * abs(u_pivot) * 2.0, 0.0, 1.0);
        vec2 texCoord = vec2(u_pivot.x < 0.0 ? 1.0 - a_texCoord.x : a_texCoord.x, a_texCoord.y);
        v_relative = a_texCoord;
        v_texCoord = mix(u_texCoordBorder.xy, 1.0 - u_texCoordBorder.zw, texCoord);
      }
    """

    /**
     * level() picks a sampler by constant branches, because GLSL ES 1.00 does not allow indexing a
     * sampler array with a non-constant value. main mixes level floor(lod) with the next level,
     * capped at the last one. For example, lod 2.3 blends levels 2 and 3 with a weight of 0.3.
     */
    private fun fragmentShader(blurAmountFunction: String) = """
      precision highp float;
      uniform sampler2D u_levels[8];
      uniform ivec4 u_spriteInfo[8];
      uniform float u_levelCount;
      uniform vec4 u_region;
      uniform vec2 u_sourceSize;
      uniform float u_radius;
      varying vec2 v_texCoord;
      varying vec2 v_relative;

      vec4 level(int i, vec2 uv) {
        vec4 info = vec4(u_spriteInfo[i]);
        vec2 pos = (info.zz + uv * (info.xy - 2.0 * info.zz)) / info.xy;
        if (i == 0) return texture2D(u_levels[0], pos);
        if (i == 1) return texture2D(u_levels[1], pos);
        if (i == 2) return texture2D(u_levels[2], pos);
        if (i == 3) return texture2D(u_levels[3], pos);
        if (i == 4) return texture2D(u_levels[4], pos);
        if (i == 5) return texture2D(u_levels[5], pos);
        if (i == 6) return texture2D(u_levels[6], pos);
        return texture2D(u_levels[7], pos);
      }

      $blurAmountFunction

      void main() {
        vec2 point = u_region.xy + v_relative * u_region.zw;
        float lod = clamp(blurAmount(point) * log2(max(u_radius, 1.0)), 0.0, u_levelCount - 1.0);
        int low = int(floor(lod));
        gl_FragColor = mix(level(low, v_texCoord), level(int(min(float(low) + 1.0, u_levelCount - 1.0)), v_texCoord), fract(lod));
      }
    """
  }
}
