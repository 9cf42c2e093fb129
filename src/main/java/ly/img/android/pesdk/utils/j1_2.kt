package ly.img.android.pesdk.utils

import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * A list that grows while it is being read: [d] adds under the write lock; a reader takes the read
 * lock with [i], reads with [g] and gives it back with [j].
 */
class j1_2<T> {
    private val items = ArrayList<T>()
    private val lock = ReentrantReadWriteLock()

    fun d(item: T) {
        lock.writeLock().lock()
        try {
            items.add(item)
        } finally {
            lock.writeLock().unlock()
        }
    }

    /** Takes the read lock; true if the list has items (the lock is then held until [j]). */
    fun i(): Boolean {
        lock.readLock().lock()
        if (items.isEmpty()) {
            lock.readLock().unlock()
            return false
        }
        return true
    }

    /** The item at [index], or null past the end. */
    fun g(index: Int): T? = items.getOrNull(index)

    fun j() = lock.readLock().unlock()
}
