/*
 * A list that one thread can append to while others read it: appends wait for the write lock, and
 * readers hold the read lock across a series of get calls.
 */
package ly.img.android.pesdk.utils

import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * A list that grows while it is being read: [add] adds under the write lock; a reader takes the
 * read lock with [lockIfNotEmpty], reads with [get] and gives it back with [unlock].
 */
class GrowingList<T> {
    private val items = ArrayList<T>()
    private val lock = ReentrantReadWriteLock()

    fun add(item: T) {
        lock.writeLock().lock()
        try {
            items.add(item)
        } finally {
            lock.writeLock().unlock()
        }
    }

    /** Takes the read lock; true if the list has items (the lock is then held until [unlock]). */
    fun lockIfNotEmpty(): Boolean {
        lock.readLock().lock()
        // An empty list gives the lock back at once, so unlock must follow only a true result.
        if (items.isEmpty()) {
            lock.readLock().unlock()
            return false
        }
        return true
    }

    /** The item at [index], or null past the end. */
    fun get(index: Int): T? = items.getOrNull(index)

    fun unlock() = lock.readLock().unlock()
}
