/*
 * Each constant builds a closed ribbon outline for a text rectangle, with both ends notched.
 */
package model

import android.graphics.Path
import android.graphics.RectF

/**
 * A ribbon drawn behind a line of text. Its ends are cut in by [notch] times its height.
 */
enum class Banderole(val notch: Float) {
    CELEBRATE_PRIMARY(0.3f),
    CELEBRATE_SECONDARY(0f);

    fun createPath(rect: RectF): Path = Path().apply {
        // Example: height 20 and notch 0.3 cut 6 units in at mid-height; notch 0 gives a plain
        // rectangle.
        val depth = rect.height() * notch
        moveTo(rect.left, rect.top)
        lineTo(rect.right, rect.top)
        lineTo(rect.right - depth, rect.centerY())
        lineTo(rect.right, rect.bottom)
        lineTo(rect.left, rect.bottom)
        lineTo(rect.left + depth, rect.centerY())
        close()
    }
}
