/*
 * Stores size and hardness widened to Double and derives the step between stamps from size. For
 * example, a size of 0.05 gives a step of 0.005.
 */
package brush

/**
 * The brush a stroke is painted with: size (the stamp radius) and step, relative to the image's
 * longer side; hardness 0..1, the part of the radius that is drawn solid; color as ARGB.
 */
class BrushSettings2(size: Float, hardness: Float, val color: Int) {
  val size: Double = size.toDouble()
  val hardness: Double = hardness.toDouble()

  /** The distance between two stamps along the stroke: a tenth of the radius. */
  val stepSize: Double
    get() = size / 10
}
