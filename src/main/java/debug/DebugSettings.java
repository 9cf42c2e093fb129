/*
 * A static flag that starts off and that only enable sets; nothing in this class turns it off
 * again.
 */
package debug;

/**
 * The debug logging switch: off until a debug build turns it on.
 */
public final class DebugSettings {
  private static boolean enabled;

  public static void enable() {
    enabled = true;
  }

  public static boolean isEnabled() {
    return enabled;
  }
}
