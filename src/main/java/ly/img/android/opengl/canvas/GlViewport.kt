/*
 * Sets a viewport rectangle and can give back the viewport that was set before it. The first bind
 * after a restore saves the current GL viewport, and later binds keep that saved copy.
 * GlViewport.current gives one instance per GL thread.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20

/**
 * A viewport: [set] sets its rectangle and applies it, [bind] applies it again, [restore] gives back the
 * viewport that was set before it. [width] and [height] read the viewport bound on this thread.
 */
class GlViewport {
  private val viewport = IntArray(4)
  private val rect = IntArray(4)
  private val previous = IntArray(4)
  private var active = false

  private fun read(): IntArray {
    GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
    return viewport
  }

  /**
   * Each read queries GL, so width and height reflect whatever viewport is set now, not rect.
   */
  val width: Int
    get() = read()[2]

  val height: Int
    get() = read()[3]

  fun set(x: Int, y: Int, width: Int, height: Int) {
    rect[0] = x; rect[1] = y; rect[2] = width; rect[3] = height
    bind()
  }

  fun bind() {
    if (!active) {
      read().copyInto(previous)
      active = true
    }
    GLES20.glViewport(rect[0], rect[1], rect[2], rect[3])
  }

  fun restore() {
    if (active) {
      active = false
      GLES20.glViewport(previous[0], previous[1], previous[2], previous[3])
    }
  }

  companion object {
    /** The viewport of this thread's GL context. */
    val current by GlContextHandle.PropertyDelegate { GlViewport() }
  }
}
