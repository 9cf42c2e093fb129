/*
 * Static number helpers for clamping, linear range mapping, angle wrapping and a tolerant equality
 * test.
 */
package ly.img.android.pesdk.utils;

/** Limits and maps numbers into ranges. */
public final class ClampUtils {
  private ClampUtils() {}

  public static int clamp(int value, int min, int max) {
    // The upper bound is applied first, so if min exceeds max, every overload returns min.
    return Math.max(min, Math.min(max, value));
  }

  public static long clamp(long value, long min, long max) {
    return Math.max(min, Math.min(max, value));
  }

  public static float clamp(float value, float min, float max) {
    return Math.max(min, Math.min(max, value));
  }

  public static double clamp(double value, double min, double max) {
    return Math.max(min, Math.min(max, value));
  }

  /** Maps value linearly from [inMin, inMax] onto [outMin, outMax]. */
  public static float mapRange(float value, float inMin, float inMax, float outMin, float outMax) {
    // Example: 5 in [0, 10] onto [100, 200] gives 150. Values outside the input range map outside
    // the output range.
    return outMin + (value - inMin) / (inMax - inMin) * (outMax - outMin);
  }

  /** The angle in degrees within [0, 360). */
  public static float normalizeAngle(float angle) {
    // Java's % keeps the sign of the dividend, so -90 stays -90 here and then becomes 270, while
    // 370 gives 10.
    float result = angle % 360f;
    return result < 0 ? result + 360f : result;
  }

  /** Whether two values are numbers that differ by less than a millionth, else false. */
  public static boolean equalsApproximately(Object a, Object b) {
    // Non-numbers, including null, never compare equal here, not even to themselves.
    return a instanceof Number && b instanceof Number
        && Math.abs(((Number) a).doubleValue() - ((Number) b).doubleValue()) < 1e-6;
  }
}
