package ly.img.android.opengl.egl;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView.EGLConfigChooser;
import android.opengl.GLSurfaceView.EGLContextFactory;

import gl.GlUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import ly.img.android.opengl.canvas.GLCanvas;

/**
 * Owns an EGL display, context and an offscreen window surface backed by a SurfaceTexture, so a GL
 * context can be made current without any view on screen.
 */
class EglHelper {
  private EGL10 egl;
  private EGLDisplay eglDisplay;
  private EGLConfig eglConfig;
  private EGLContext eglContext;

  private EGLConfigChooser configChooser;
  private EGLContextFactory contextFactory;
  private SurfaceTexture surfaceTexture = new SurfaceTexture(0);
  private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
  private GLCanvas canvas = new GLCanvas();

  /**
   * Initialize EGLHelper with an external ConfigChooser and ContextFactory
   *
   * @param chooser configChooser
   * @param factory contextFactory
   */
  public EglHelper(EGLConfigChooser chooser, EGLContextFactory factory) {
    configChooser = chooser;
    contextFactory = factory;
  }

  /**
   * Build a egl error message
   *
   * @param functionName Function that returns the error
   * @param error        error code
   * @return Error message
   */
  public static String buildErrorMessage(String functionName, int error) {
    return functionName + " failed: " + GlUtils.getErrorString(error);
  }

  /**
   * Throws a RuntimeException with the current egl error.
   *
   * @param functionName Function name to print out
   */
  private void checkError(String functionName) {
    // Always throws, using whatever error EGL last recorded on this thread.
    throwEglError(functionName, egl.eglGetError());
  }

  /**
   * Always throws a RuntimeException with the given error.
   *
   * @param functionName Function that returned the error
   * @param error        error code
   */
  public static void throwEglError(String functionName, int error) {
    String message = buildErrorMessage(functionName, error);
    throw new RuntimeException(message);
  }

  /**
   * Call it manually to finish using egl
   */
  public void destroy() {
    // Releases resources in reverse order of creation: surface, then context, then display. Each
    // field is nulled afterwards so a repeated call skips the steps already done.
    if (eglSurface != null) {
      egl.eglDestroySurface(eglDisplay, eglSurface);
      eglSurface = null;
    }
    if (eglContext != null) {
      contextFactory.destroyContext(egl, eglDisplay, eglContext);
      eglContext = null;
    }
    if (eglDisplay != null) {
      egl.eglTerminate(eglDisplay);
      eglDisplay = null;
    }
  }

  /**
   * Get the egl config witch is in initialize function selected
   *
   * @return a existed egl config
   */
  public EGLConfig getEglConfig() {
    return eglConfig;
  }

  /**
   * Get the egl context witch is in initialize function created
   *
   * @return a existed egl context
   */
  public EGLContext getEglContext() {
    return eglContext;
  }

  /**
   * Initializes the EGL libray.
   */
  public void initialize() {
    // Order matters here: the display must be initialized before a config is chosen, and the
    // config is needed for both the context and the surface.
    egl = (EGL10) EGLContext.getEGL();

    eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

    if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
      throw new RuntimeException("eglGetDisplay failed");
    }

    // Receives the major and minor EGL version from eglInitialize.
    int[] version = new int[2];
    if (!egl.eglInitialize(eglDisplay, version)) {
      throw new RuntimeException("eglInitialize failed");
    }

    eglConfig = configChooser.chooseConfig(egl, eglDisplay);

    eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig);

    try {
      // Detach the surface texture from any GL context before using it as window surface.
      surfaceTexture.detachFromGLContext();
      // 100x100 matches the size passed to canvas.initialize below. Failures from detaching or
      // resizing are ignored.
      surfaceTexture.setDefaultBufferSize(100, 100);
    } catch (Exception ignore) {
      // ignore any
    }


    eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, null);

    egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);


    // The context is checked only after the make-current call. A failed context turns into a
    // RuntimeException that carries the current EGL error.
    if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
      eglContext = null;
      checkError("createContext");
    }

    canvas.initialize(100, 100);
  }

}
