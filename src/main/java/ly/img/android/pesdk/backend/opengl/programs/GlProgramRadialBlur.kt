/*
 * Blur amount eases with smoothstep from 0 at the inner radius to 1 at the inner radius plus the
 * outer radius.
 */
package ly.img.android.pesdk.backend.opengl.programs

/** Sharp inside the inner radius around the center, blurred from the outer radius on. */
class GlProgramRadialBlur : GlProgramFocusBlur(
  """
  uniform vec2 u_center;
  uniform float u_innerRadius;
  uniform float u_outerRadius;
  float blurAmount(vec2 point) {
    return smoothstep(u_innerRadius, u_innerRadius + max(u_outerRadius, 0.001), distance(point, u_center));
  }
  """
) {
  /**
   * Example: inner 50, outer 100: distances up to 50 stay sharp, 100 gives 0.5, and 150 and beyond
   * are fully blurred.
   */
  fun setCenter(x: Float, y: Float) = setUniformVec2("u_center", x, y)
  fun setInnerRadius(radius: Float) = setUniformFloat("u_innerRadius", radius)
  fun setOuterRadius(radius: Float) = setUniformFloat("u_outerRadius", radius)
}
