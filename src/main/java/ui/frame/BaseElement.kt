package ui.frame

import ly.img.android.pesdk.utils.TransformedVector

/**
 * A base element that has a single input touch action.
 */
internal abstract class BaseElement : BaseLayer() {

  var isEnabled = false
  var colorResId: Int = -1
  var id = GroupLayer.nextId()

  /**
   * Returns true when the element is enabled and the point is within its touch radius.
   */
  open fun isHit(vectorPos: TransformedVector) = isEnabled && isWithinTouchRadius(vectorPos)

  /**
   * Distance from the given point to this element, in the element's own coordinates.
   */
  abstract fun distanceToPoint(vectorPos: TransformedVector): Float

  /**
   * Returns touch distance in current App-Zoom context and axes Orientation.
   */
  open fun getTouchDistance(vectorPos: TransformedVector): Float {
    var maxDistance: Float = Float.MAX_VALUE
    if (isEnabled) {
      val distanceToPoint = distanceToPoint(vectorPos)
      // The element-space distance is mapped through the matrix, so the comparison uses screen
      // scale.
      maxDistance = getTransformMatrix().mapRadius(distanceToPoint)
    }
    // A disabled element reports the maximum distance, so it is never within the touch radius.
    return maxDistance
  }

  /**
   * Returns true when the hit is near an active area of element.
   * Touch radius in dp
   */
  open fun isWithinTouchRadius(vectorPos: TransformedVector) = touchRadiusDp * density >= getTouchDistance(vectorPos)

  /** Maps a point of the parent's space into this element's own, undoing its position and turn. */
  protected val baseRotation get() = getInverseMatrix()

  companion object {
    @JvmField
    var touchRadiusDp = 20f
  }
}
