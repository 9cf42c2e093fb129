/*
 * Holds one stroke's brush, a growable flat float buffer of its (x, y) points, and a closed flag
 * that close sets.
 */
package brush

/** One stroke of a [Painting]: the brush it is painted with and its points, relative to the image. */
class BrushChunk(val brush: BrushSettings2) {
  val points = Points()

  private var closed = false

  /** A closed chunk is a finished stroke: it takes no more points. */
  fun isClosed() = closed

  fun close() {
    closed = true
  }

  /** The points (x, y) of a stroke, in the order they were drawn. */
  class Points {
    private var data = FloatArray(64)
    private var count = 0

    fun getPointCount() = count

    fun size() = count

    /** Adds the points of the array (x, y, x, y, ...). */
    fun add(points: FloatArray) {
      // Grows to double the capacity or to exactly what is needed, whichever is larger. For
      // example, 30 points (60 floats) in a 64-float buffer plus 10 new floats grows it to 128.
      if (data.size < count * 2 + points.size) data = data.copyOf(maxOf(data.size * 2, count * 2 + points.size))
      System.arraycopy(points, 0, data, count * 2, points.size)
      // count is in points, so point i sits at buffer indices i*2 and i*2+1.
      count += points.size / 2
    }

    /** Writes the point at [index] into [out] and returns it. */
    @JvmOverloads
    fun getPoint(index: Int, out: FloatArray = FloatArray(2)): FloatArray {
      out[0] = data[index * 2]
      out[1] = data[index * 2 + 1]
      return out
    }

    /**
     * Returns a copy trimmed to the used part, without the spare capacity.
     */
    internal fun toArray(): FloatArray = data.copyOf(count * 2)
  }
}
