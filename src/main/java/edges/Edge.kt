package edges

import android.graphics.RectF

/** A corner or side of a rectangle, placed at the fractions [fx], [fy] of its width and height. */
enum class Edge(private val fx: Float, private val fy: Float) {
    TOP_LEFT(0f, 0f), TOP(0.5f, 0f), TOP_RIGHT(1f, 0f), RIGHT(1f, 0.5f),
    BOTTOM_RIGHT(1f, 1f), BOTTOM(0.5f, 1f), BOTTOM_LEFT(0f, 1f), LEFT(0f, 0.5f);

    fun getX(rect: RectF) = rect.left + fx * rect.width()

    fun getY(rect: RectF) = rect.top + fy * rect.height()

    fun getPoints(rect: RectF) = floatArrayOf(getX(rect), getY(rect))

    /** The edge mirrored across the vertical center line. */
    fun horizontalNeighbor() = of(1 - fx, fy)

    /** The edge mirrored across the horizontal center line. */
    fun verticalNeighbor() = of(fx, 1 - fy)

    fun opposite() = of(1 - fx, 1 - fy)

    companion object {
        @JvmField
        val CORNERS = arrayOf(TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT)

        private fun of(fx: Float, fy: Float) = entries.first { it.fx == fx && it.fy == fy }
    }
}
