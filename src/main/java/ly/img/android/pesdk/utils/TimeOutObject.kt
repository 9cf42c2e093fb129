/*
 * Keeps one Runnable on a main-Looper Handler and reschedules it on each post.
 */
package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

/**
 * Hands a value to its callback on the main thread once a delay has passed; setting a new value
 * before that restarts the delay, so a burst of posts calls back once.
 */
class TimeOutObject<T> {
    private val handler = Handler(Looper.getMainLooper())
    private var callback: Callback<T>? = null
    private var value: T? = null
    /**
     * Reads callback and value when it runs, so the latest of each is used; with no callback,
     * nothing happens.
     */
    private val timeout = Runnable {
        @Suppress("UNCHECKED_CAST")
        callback?.invokeCallback(value as T)
    }

    interface Callback<T> {
        fun invokeCallback(rawCallback: T)
    }

    fun setCallback(callback: Callback<T>): TimeOutObject<T> {
        this.callback = callback
        return this
    }

    /** Sets the value and (re)starts the delay of [delayMs] milliseconds. */
    fun post(delayMs: Int, value: T) {
        this.value = value
        // Removing the pending run resets the delay: posts 100 ms apart with a 300 ms delay call
        // back once, 300 ms after the last post.
        handler.removeCallbacks(timeout)
        handler.postDelayed(timeout, delayMs.toLong())
    }
}
