/*
 * Makes a window surface on the encoder's Surface from the display, context and config current on
 * the calling thread, so it must be built where an EGL context is current. resume and pause switch
 * draws between this surface and those that were current before.
 */
package video.export

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

/**
 * The encoder's input surface as the GL thread's draw target: while it is current, what is drawn
 * goes to the encoder on [swapBuffers], stamped with [presentationTimeNs].
 */
class SurfaceEncoder(private val surface: Surface) {
  var presentationTimeNs = 0L

  private val display = EGL14.eglGetCurrentDisplay()
  private val context = EGL14.eglGetCurrentContext()
  private val previousDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
  private val previousRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ)
  private val eglSurface: EGLSurface

  init {
    val configId = IntArray(1)
    EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configId, 0)
    val configs = arrayOfNulls<EGLConfig>(1)
    val count = IntArray(1)
    // Looks the config up by the context's own config id, so the window surface matches the
    // context it is made current with.
    EGL14.eglChooseConfig(display, intArrayOf(EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE), 0, configs, 0, 1, count, 0)
    eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, intArrayOf(EGL14.EGL_NONE), 0)
    resume()
  }

  fun swapBuffers() {
    EGLExt.eglPresentationTimeANDROID(display, eglSurface, presentationTimeNs)
    EGL14.eglSwapBuffers(display, eglSurface)
  }

  /** Draws go to the surfaces that were current before again. */
  fun pause() {
    EGL14.eglMakeCurrent(display, previousDraw, previousRead, context)
  }

  fun resume() {
    EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)
  }

  fun release() {
    // The surface is no longer current when it is destroyed.
    pause()
    EGL14.eglDestroySurface(display, eglSurface)
    surface.release()
  }
}
