/*
 * Blur amount grows linearly with a point's projection onto the line from start to end, as a share
 * of that line's length, clamped to 0..1.
 */
package ly.img.android.pesdk.backend.opengl.programs

/** Sharp on the start's side of the line through start, blurred towards the end and beyond. */
class GlProgramLinearBlur : GlProgramFocusBlur(
  """
  uniform vec2 u_start;
  uniform vec2 u_end;
  float blurAmount(vec2 point) {
    vec2 direction = u_end - u_start;
    return clamp(dot(point - u_start, direction) / max(dot(direction, direction), 0.001), 0.0, 1.0);
  }
  """
) {
  /**
   * Example: start (0,0), end (0,10): point (0,5) gets 50/100 = 0.5 and point (0,-3) gets 0; equal
   * start and end leave every point at 0.
   */
  fun setStart(x: Float, y: Float) = setUniformVec2("u_start", x, y)
  fun setEnd(x: Float, y: Float) = setUniformVec2("u_end", x, y)
}
