/*
 * Keeps up to 1000 freed Rects and hands out the oldest first, emptied by setEmpty. A new Rect is
 * made when none is free. The obtain, create and recycle aliases all lead to these two methods.
 */
package app.geometry

import android.graphics.Rect
import java.util.ArrayDeque

/** A pool of [Rect]s for short-lived integer rectangles. */
object RectUtils {
    private val free = ArrayDeque<Rect>()

    @JvmStatic
    fun obtain(): Rect = synchronized(free) { free.pollFirst() }?.apply { setEmpty() } ?: Rect()

    @JvmStatic
    fun obtain(left: Int, top: Int, right: Int, bottom: Int): Rect = obtain().apply { set(left, top, right, bottom) }

    @JvmStatic
    fun obtain(source: Rect): Rect = obtain().apply { set(source) }

    @JvmStatic
    fun obtainRect(): Rect = obtain()

    @JvmStatic
    fun createRect(left: Int, top: Int, right: Int, bottom: Int): Rect = obtain(left, top, right, bottom)

    @JvmStatic
    fun rect(left: Int, top: Int, right: Int, bottom: Int): Rect = obtain(left, top, right, bottom)

    @JvmStatic
    fun recycle(rect: Rect) {
        // An already pooled Rect is not added again, so it can't reach two callers. Beyond 1000 it
        // is dropped.
        synchronized(free) { if (free.size < 1000 && free.none { it === rect }) free.addLast(rect) }
    }

    @JvmStatic
    fun recycleRect(rect: Rect) = recycle(rect)

    @JvmStatic
    fun release(rect: Rect) = recycle(rect)

    /**
     * A MultiRect goes back through its own recycle, not through this pool.
     */
    @JvmStatic
    fun recycleMultiRect(rect: MultiRect) = rect.recycle()
}
