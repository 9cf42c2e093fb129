/*
 * Every read, release and valueOrNull takes the one ReentrantLock. A read first asks isOutdated
 * about a made value; if the answer is true, it releases the value so the initializer builds a
 * fresh one.
 */
package ly.img.android.pesdk.utils

import java.util.concurrent.locks.ReentrantLock
import kotlin.reflect.KProperty
import kotlin.concurrent.withLock

/**
 * A lazy value that can be released and is then made again on the next read. [isOutdated] tells
 * when a made value must be released and made again; [releaseCallback] frees a released value.
 */
class ReleasableLazy<T>(
    private val isOutdated: ((T) -> Boolean)? = null,
    private val releaseCallback: ((T) -> Unit)? = null,
    private val initializer: () -> T
) {
    val lock = ReentrantLock()
    private var initialized = false
    private var current: T? = null

    @Suppress("UNCHECKED_CAST")
    val value: T
        get() = lock.withLock {
            // destroy takes the lock again inside release, which ReentrantLock allows for the
            // thread already holding it.
            if (initialized && isOutdated?.invoke(current as T) == true) destroy()
            if (!initialized) {
                current = initializer()
                initialized = true
            }
            current as T
        }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    /** The value if it was made, without making it. */
    val valueOrNull: T? get() = lock.withLock { current }

    /** Releases a made value: [block] runs on it before the release callback. */
    @Suppress("UNCHECKED_CAST")
    fun release(block: ((T) -> Unit)? = null) = lock.withLock {
        if (initialized) {
            val old = current as T
            // State is cleared before the callbacks run, so a callback that reads value builds a
            // new one rather than getting the old one.
            initialized = false
            current = null
            block?.invoke(old)
            releaseCallback?.invoke(old)
        }
    }

    fun destroy() = release()
}
