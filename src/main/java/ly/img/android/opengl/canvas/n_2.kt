package ly.img.android.opengl.canvas

import android.opengl.GLES20

/** The viewport of the render target that is bound on this thread. */
class n_2 {
  private val viewport = IntArray(4)

  private fun read() = GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)

  /** Width of the viewport. */
  fun e(): Int {
    read()
    return viewport[2]
  }

  /** Height of the viewport. */
  fun d(): Int {
    read()
    return viewport[3]
  }

  companion object {
    /** The viewport of this thread's GL context. */
    val d by GlContextHandle.PropertyDelegate { n_2() }
  }
}
