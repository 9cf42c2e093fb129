/*
 * Builds a Throwable only to capture the calling stack, then formats it with
 * Log.getStackTraceString.
 */
package ly.img.android.pesdk.utils;

import android.util.Log;

/** Debug helpers for log messages. */
public final class DebugUtils {
  private DebugUtils() {}

  /** The current thread's stack trace, as a log message shows it. */
  public static String getStackTraceString() {
    return Log.getStackTraceString(new Throwable());
  }
}
