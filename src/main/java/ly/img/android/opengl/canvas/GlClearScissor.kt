package ly.img.android.opengl.canvas

import android.opengl.GLES20
import app.geometry.MultiRect
import app.geometry.RelativeRect
import kotlin.math.roundToInt

class GlClearScissor() : GlContextHandle() {
  private val a_5 = RelativeRect()
  private var d = false
  private var b: GlClearScissor? = null
  private var c = false

  private fun enable(isRootClip: Boolean) {
    // c marks this state active; repeated calls do nothing until deactivate clears it.
    if (!c) {
      c = true
      if (isRootClip) {
        // Remember the currently active state so it can be restored on deactivation
        b = currentScissorState.also { it.c = false }
      }
      if (d) {
        val rect = GlViewport.current
          .let { a_5.toRectF(0, 0, it.width, it.height) }
        // glScissor uses a bottom-left origin, which is why i flips the rect vertically. Left and
        // top are clamped at 0; width and height are not.
        GLES20.glScissor(
          rect.left.roundToInt().coerceAtLeast(0),
          rect.top.roundToInt().coerceAtLeast(0),
          rect.width.roundToInt(),
          rect.height.roundToInt()
        )
        rect.recycle()
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
      } else {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
      }
      currentScissorState = this
    }
  }

  public fun deactivate() {
    if (c) {
      c = false
      // Deactivating restores the state that was current when this one was activated.
      b?.enable(false)
    }
  }

  public fun activate() {
    enable(true)
  }

  fun setClipRect(crop: MultiRect, reference: MultiRect): GlClearScissor {
    a_5.setFromRectF(reference, crop)
    a_5.flipVertical()
    d = true
    return this
  }

  override fun onRelease() {
  }

  companion object {
    private val f = GlContextHandle.PropertyDelegate<GlClearScissor> { GlClearScissor() }

    private var currentScissorState: GlClearScissor by f

    public fun clearScreen(red: Float = 0.0f, green: Float = 0.0f, blue: Float = 0.0f, alpha: Float = 0.0f) {
      // Captured before disabling, so the scissor can be re-enabled afterwards.
      val isScissorEnabled = currentScissorState.c && currentScissorState.d

      // Disabled so the clear covers the whole framebuffer, not just the scissor box.
      GLES20.glDisable(GLES20.GL_SCISSOR_TEST)

      // Set the clear color (default: transparent black)
      GLES20.glClearColor(red, green, blue, alpha)

      // Clear the color and depth buffers
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

      // Re-enable the scissor test if it was active before
      if (isScissorEnabled) {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
      }
    }
  }
}
