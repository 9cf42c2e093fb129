/*
 * Blur amount grows with a point's distance from the infinite line through start and end, measured
 * along the line's normal, so both sides of the line mirror each other.
 */
package ly.img.android.pesdk.backend.opengl.programs

/**
 * Sharp within blurStart of the line from start to end, blurred over blurLength beyond it, on both
 * sides.
 */
class GlProgramMirroredBlur : GlProgramFocusBlur(
  """
  uniform vec2 u_start;
  uniform vec2 u_end;
  uniform float u_blurStart;
  uniform float u_blurLength;
  float blurAmount(vec2 point) {
    vec2 direction = normalize(u_end - u_start);
    float distanceToLine = abs(dot(point - u_start, vec2(-direction.y, direction.x)));
    return clamp((distanceToLine - u_blurStart) / max(u_blurLength, 0.001), 0.0, 1.0);
  }
  """
) {
  /**
   * Example: blurStart 10, blurLength 20: a point 25 away on either side gets (25 - 10) / 20 =
   * 0.75; a length at or below 0.001 counts as 0.001, which gives a nearly hard edge.
   */
  fun setStart(x: Float, y: Float) = setUniformVec2("u_start", x, y)
  fun setEnd(x: Float, y: Float) = setUniformVec2("u_end", x, y)
  fun setBlurStart(value: Float) = setUniformFloat("u_blurStart", value)
  fun setBlurLength(value: Float) = setUniformFloat("u_blurLength", value)
}
