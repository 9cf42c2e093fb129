/*
 * Creates an EGL display, an RGBA8888 ES2 config, a context and a 1x1 pbuffer surface on its own
 * thread, then runs posted tasks one by one from an unbounded queue. TextureViewSurface reads the
 * display, config and context to draw into window surfaces with the same context. When the loop
 * ends, every GlContextHandle of the thread is told of the loss before the surface and context are
 * destroyed.
 */
package ly.img.android.opengl.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import java.util.concurrent.LinkedBlockingQueue
import ly.img.android.opengl.canvas.GlContextHandle

/**
 * A thread that owns an offscreen GL ES 2 context and runs the tasks posted to it, in order, with
 * that context current.
 */
class GlThread : Thread("GlThread") {

  private val tasks = LinkedBlockingQueue<Runnable>()
  @Volatile
  private var running = true

  internal var display: EGLDisplay? = null
    private set
  internal var config: EGLConfig? = null
    private set
  internal var context: EGLContext? = null
    private set
  internal var surface: EGLSurface? = null
    private set

  init {
    // As a daemon thread, it does not keep the JVM from exiting.
    isDaemon = true
  }

  fun post(task: Runnable) {
    tasks.put(task)
  }

  /** Ends the thread after the tasks posted so far; its GL objects are released. */
  fun quit() {
    // Tasks posted before quit still run; tasks posted after it never do.
    post { running = false }
  }

  private fun createContext() {
    display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    val version = IntArray(2)
    if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
      throw RuntimeException("eglInitialize failed: " + EGL14.eglGetError())
    }
    val configs = arrayOfNulls<EGLConfig>(1)
    val count = IntArray(1)
    // Both pbuffer and window surfaces are requested, so the same config serves the 1x1 pbuffer
    // here and the window surfaces made later.
    val attributes = intArrayOf(
      EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
      EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT or EGL14.EGL_WINDOW_BIT,
      EGL14.EGL_NONE
    )
    if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
      throw RuntimeException("eglChooseConfig failed: " + EGL14.eglGetError())
    }
    config = configs[0]
    context = EGL14.eglCreateContext(
      display, configs[0], EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
    )
    surface = EGL14.eglCreatePbufferSurface(
      display, configs[0], intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0
    )
    if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
      throw RuntimeException("eglMakeCurrent failed: " + EGL14.eglGetError())
    }
  }

  /** Makes this thread's own context and surface current again, e.g. after a GL error. */
  fun restoreOwnSurface() {
    EGL14.eglMakeCurrent(display, surface, surface, context)
  }

  override fun run() {
    // If createContext throws, the try is never entered and no handle is told of a loss.
    createContext()
    GlContextHandle.onContextBound()
    try {
      while (running) {
        tasks.take().run()
      }
    } finally {
      // This runs while the context is still current, so onRelease can delete GL objects in it. A
      // task that throws also ends the loop and reaches here.
      GlContextHandle.onContextLost()
      EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
      EGL14.eglDestroySurface(display, surface)
      EGL14.eglDestroyContext(display, context)
    }
  }
}
