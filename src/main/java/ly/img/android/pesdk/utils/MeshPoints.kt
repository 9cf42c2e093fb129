/*
 * Packs 2D points into one growing float array, so a Matrix can transform all of them in one call.
 */
package ly.img.android.pesdk.utils

import android.graphics.Matrix

/** Collects the points (x, y) of a mesh: [add] adds one, [map] maps them all, [count] counts them, [clear] empties it. */
class MeshPoints {
  /** The points, x and y after each other; the first [count] points count. */
  var data = FloatArray(64)
    private set
  private var size = 0

  fun clear() {
    size = 0
  }

  fun add(point: FloatArray) {
    // Doubles the array when full: 64 floats hold 32 points, and the 33rd point grows it to 128.
    if (data.size < (size + 1) * 2) data = data.copyOf(data.size * 2)
    data[size * 2] = point[0]
    data[size * 2 + 1] = point[1]
    size++
  }

  fun map(matrix: Matrix) {
    matrix.mapPoints(data, 0, data, 0, size)
  }

  fun count(): Int = size
}
