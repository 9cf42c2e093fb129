/*
 * Keeps free instances in a deque guarded by its own lock, so threads can share one pool. An empty
 * pool falls back to the factory, and a full one lets recycled instances go. acquire, obtainKeyed,
 * release and discard only route to obtain, recycle and onFinalize, so overriding obtain changes
 * them all.
 */
package app.geometry

import java.util.ArrayDeque

/**
 * A pool of up to [size] reusable instances made by [factory]. A handed-out instance is reset;
 * a returned one gets onRelease and is the next one handed out.
 */
open class ObjectPool<T : Recyclable>(private val size: Int, private val factory: () -> T) {
    private val free = ArrayDeque<T>()

    open fun obtain(): T {
        val item = synchronized(free) { free.pollLast() } ?: return factory()
        item.reset()
        return item
    }

    /** Obtains an instance that [key] recycles together with the others it tracks. */
    fun obtainKeyed(key: PoolKey): T = key.track(obtain())

    fun acquire(): T = obtain()

    fun acquireWithKey(key: PoolKey): T = obtainKeyed(key)

    fun recycle(item: T) {
        (item as? RectParent)?.onRelease()
        synchronized(free) {
            // The identity check keeps an instance from being pooled twice and handed to two
            // callers. With size 2 and two free, a third is dropped, after onRelease has already
            // run.
            if (free.size < size && free.none { it === item }) free.addLast(item)
        }
    }

    fun release(item: T) = recycle(item)

    /** Called when an instance is garbage collected: it must not stay in the pool. */
    fun onFinalize(item: T) {
        synchronized(free) { free.removeIf { it === item } }
    }

    fun discard(item: T) = onFinalize(item)
}
