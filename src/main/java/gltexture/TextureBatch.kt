/*
 * Holds GL state for drawing from up to eight framebuffer textures: a shape-drawing program, a
 * rectangle built from the default canvas vertices, and eight framebuffer textures set to linear
 * filtering and edge clamping. bindTextures binds the first validCount textures to consecutive
 * units and uploads eight unit values to a sampler-array uniform. A pooled StepInfo record
 * describes one step's region, resolution, pixel and relative offsets, and source sample.
 */
package gltexture

import android.opengl.GLES20
import app.geometry.MultiRect
import app.geometry.ObjectPool
import app.geometry.RectParent
import extensions.umax
import glprogram.GlProgramShapeDraw
import ly.img.android.opengl.canvas.GlContextHandle
import ly.img.android.opengl.canvas.GLCanvas
import ly.img.android.opengl.canvas.GlRect

class TextureBatch() : GlContextHandle() {
  @Suppress("PropertyName")
  val _slotBuffer = IntArray(32) { 0 }
  private @Suppress("PropertyName")
  val _unitIndices = IntArray(8) { 0 }
  val region = GlProgramShapeDraw()
  val steps: List<GlFrameBufferTexture> = List(8) {
    val stepifyFbo = GlFrameBufferTexture(1, 1)
    stepifyFbo.setParameters(
        GLES20.GL_LINEAR,
        GLES20.GL_CLAMP_TO_EDGE
    )
    stepifyFbo
  }
  val texture = GlRect(GLCanvas.DEFAULT_VERTICES, true)
  var validCount
    get() = rawCount umax 1
    set(value) {
      rawCount = value
    }

  var firstIndex = 0
  var scaleX = 1f
  var scaleY = 1f

  var activeCount = 0
  var rawCount = 0
  var bindIndex = 0
  var sliceCount = 0
  var maxLevel = 0
  var sourceWidth = 0
  var sourceHeight = 0

  /** Per level: width, height, offset and border (the eight 4-int slots). */
  val spriteInfo get() = _slotBuffer
  val stepTextures get() = steps
  val drawShape get() = texture
  val drawProgram get() = region
  /**
   * These delegate to the scale properties, so writing a sample distance changes scaleX or scaleY,
   * and the other way round.
   */
  var sampleDistanceX by ::scaleX
  var sampleDistanceY by ::scaleY

  /**
   * The firstIndex parameter is the uniform location and shadows the field of the same name.
   * Example: validCount 3 and bindId 4 call bindToUnit with 4, 5 and 6 for steps 0 to 2 and store
   * what it returns; slots 3 to 7 then repeat slot 2's value, so the uniform always receives eight
   * entries.
   */
  fun bindTextures(firstIndex: Int, bindId: Int) {
    if (validCount > 0) {
      repeat(validCount) { futureId ->
        _unitIndices[futureId] = steps[futureId].bindToUnit(bindId + futureId)
      }
    }
    // Unused sampler slots repeat the last bound unit.
    if (validCount < 8) {
      repeat(8 - validCount) {
        _unitIndices[validCount + it] = _unitIndices[validCount - 1]
      }
    }
    GLES20.glUniform1iv(firstIndex, 8, _unitIndices, 0)
  }

  enum class TextureMode {
    NATIVE_MIP_MAP,
    TEXTURE_ARRAY,
    TEXTURE_CHOICE
  }

  override fun onRelease() {

  }

  companion object

  data class StepInfo(
      var region: MultiRect = MultiRect.obtainEmpty(),
      var xRes: Int = 0,
      var yRes: Int = 0,

      var offsetTop: Int = 0,
      var offsetLeft: Int = 0,
      var offsetRight: Int = 0,
      var offsetBottom: Int = 0,

      var relativeOffsetTop: Float = 0f,
      var relativeOffsetLeft: Float = 0f,
      var relativeOffsetRight: Float = 0f,
      var relativeOffsetBottom: Float = 0f,

      var sourceSample: Float = 1f
  ) : RectParent {
    override var parent: RectParent? = null
    override fun recycle() {
      // Hands this record back to the companion pool, which is also the source of fresh default
      // StepInfo instances.
      Companion.recycle(this)
    }

    override fun onRelease() {
      region.reset()
      offsetTop = 0
      offsetLeft = 0
      offsetRight = 0
      offsetBottom = 0
      relativeOffsetTop = 0f
      relativeOffsetLeft = 0f
      relativeOffsetRight = 0f
      relativeOffsetBottom = 0f
      sourceSample = 1f
    }

    companion object : ObjectPool<StepInfo>(16, { StepInfo() })
  }
}
