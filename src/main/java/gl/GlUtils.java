package gl;

import android.opengl.GLES20;
import android.opengl.GLU;

/** GL error helpers. */
public final class GlUtils {
  private GlUtils() {
  }

  /** A readable name for a GL or EGL error code. */
  public static String getErrorString(int error) {
    String text = GLU.gluErrorString(error);
    return text != null ? text : "0x" + Integer.toHexString(error);
  }

  /** Throws if GL recorded an error since the last check. */
  public static void checkError() {
    int error = GLES20.glGetError();
    if (error != GLES20.GL_NO_ERROR) {
      throw new IllegalStateException("GL error: " + getErrorString(error));
    }
  }
}
