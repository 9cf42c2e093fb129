/*
 * Wraps a TextureView's SurfaceTexture in an EGL window surface built with the calling GlThread's
 * display, config and context. A frame is made current with makeCurrent, drawn, and then shown
 * with swapBuffers.
 */
package ly.img.android.opengl.egl

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLSurface
import android.view.TextureView

/** Draws into a TextureView's surface with the context of the GL thread that it is used on. */
class TextureViewSurface {
  /**
   * The field is volatile so a view set from another thread is seen by the GL thread.
   */
  @Volatile
  private var view: TextureView? = null
  private var surface: EGLSurface = EGL14.EGL_NO_SURFACE
  private var surfaceTexture: SurfaceTexture? = null

  /**
   * Every method but setView must run on a GlThread; anywhere else this cast throws.
   */
  private val thread get() = Thread.currentThread() as GlThread

  /** The view to draw into; null lets it go. */
  fun setView(view: TextureView?) {
    this.view = view
  }

  /** Makes the view's surface current; false while the view has none. */
  fun makeCurrent(): Boolean {
    val texture = view?.surfaceTexture
    // A new or vanished SurfaceTexture discards the old window surface before anything else.
    if (texture !== surfaceTexture) release()
    if (texture == null) return false
    if (surface == EGL14.EGL_NO_SURFACE) {
      surface = EGL14.eglCreateWindowSurface(thread.display, thread.config, texture, intArrayOf(EGL14.EGL_NONE), 0)
        ?: EGL14.EGL_NO_SURFACE
      if (surface == EGL14.EGL_NO_SURFACE) return false
      surfaceTexture = texture
    }
    return EGL14.eglMakeCurrent(thread.display, surface, surface, thread.context)
  }

  /** Shows the frame drawn since [makeCurrent]. */
  fun swapBuffers() {
    EGL14.eglSwapBuffers(thread.display, surface)
  }

  /** Makes the GL thread's own surface current again. */
  fun restoreThreadSurface() {
    EGL14.eglMakeCurrent(thread.display, thread.surface, thread.surface, thread.context)
  }

  /** Lets go of the view's surface. */
  fun release() {
    if (surface != EGL14.EGL_NO_SURFACE) {
      // The thread's pbuffer is made current first, so the window surface is not current while it
      // is destroyed.
      restoreThreadSurface()
      EGL14.eglDestroySurface(thread.display, surface)
      surface = EGL14.EGL_NO_SURFACE
    }
    surfaceTexture = null
  }
}
