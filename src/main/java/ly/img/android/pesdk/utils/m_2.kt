package ly.img.android.pesdk.utils

import android.graphics.Matrix

/** Collects the points (x, y) of a mesh: [b] adds one, [k] maps them all, [o] counts them, [c] empties it. */
class m_2 {
  /** The points, x and y after each other; the first [o] points count. */
  var data = FloatArray(64)
    private set
  private var count = 0

  fun c() {
    count = 0
  }

  fun b(point: FloatArray) {
    if (data.size < (count + 1) * 2) data = data.copyOf(data.size * 2)
    data[count * 2] = point[0]
    data[count * 2 + 1] = point[1]
    count++
  }

  fun k(matrix: Matrix) {
    matrix.mapPoints(data, 0, data, 0, count)
  }

  fun o(): Int = count
}
