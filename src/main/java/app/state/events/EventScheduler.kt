/*
 * Fans out one named event to the EventBridge objects registered for it, in three queues by
 * thread. dispatchSynchronyEvents is the entry point: it runs the synchronous queue on the calling
 * thread, then schedules the worker queue and posts the main-thread queue, each with its own task
 * object. Pairs of AtomicBoolean flags, one for normal and one for revert dispatches, let at most
 * one task per queue and direction be pending, so bursts of the same event collapse into a single
 * drain.
 */
package app.state.events

import android.annotation.SuppressLint
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.GrowingList

internal class EventScheduler(private val eventName: String) {

    private val synchronyQueue = GrowingList<EventBridge>()
    private val mainThreadQueue = GrowingList<EventBridge>()
    private val workerThreadQueue = GrowingList<EventBridge>()

    /**
     * Set by compareAndSet when a task is posted and cleared at the start of the drain, so a
     * dispatch arriving mid-drain schedules one more run instead of being lost.
     */
    private val mainThreadScheduled = AtomicBoolean(false)
    private val mainThreadRevertScheduled = AtomicBoolean(false)

    private val workerThreadScheduled = AtomicBoolean(false)
    private val workerThreadRevertScheduled = AtomicBoolean(false)
    private val mainThreadTask = object : ThreadUtils.MainThreadTask {
        override fun run() {
            dispatchMainThreadEvents(false)
        }
    }
    private val mainThreadRevertTask = object : ThreadUtils.MainThreadTask {
        override fun run() {
            dispatchMainThreadEvents(true)
        }
    }
    private val workerThreadTask: ThreadUtils.WorkerTask = object : ThreadUtils.NamedTask("callWorkerEventsFromMainThread") {
        override fun run() {
            dispatchWorkerThreadEvents(false)
        }
    }
    private val workerThreadRevertTask: ThreadUtils.WorkerTask = object : ThreadUtils.NamedTask("callWorkerEventsFromMainThread") {
        override fun run() {
            dispatchWorkerThreadEvents(true)
        }
    }

    fun addMainThreadObject(eventBridge: EventBridge) {
        mainThreadQueue.add(eventBridge)
    }

    fun addSynchronyObject(eventBridge: EventBridge) {
        synchronyQueue.add(eventBridge)
    }

    fun addWorkerThreadObject(eventBridge: EventBridge) {
        workerThreadQueue.add(eventBridge)
    }

    @SuppressLint("WrongThread")
    fun dispatchSynchronyEvents(isReverted: Boolean) {

        // The finally block unlocks the queue even when a handler throws; an empty queue skips
        // locking entirely.
        if (synchronyQueue.lockIfNotEmpty()) {
            try {
                var i = 0
                // Walks by index until get returns null; a bridge returning false does not end the
                // loop, because only a null result compares equal to null.
                while (synchronyQueue.get(i++)?.runSynchronyEvent(eventName, isReverted) != null) {
                }

            } finally {

                synchronyQueue.unlock()
            }
        }

        if (isReverted) {
            if (workerThreadRevertScheduled.compareAndSet(false, true)) {
                // When ThreadUtils.thisIsUiThread() is true the task is handed off through
                // addToWorker(); otherwise the current thread is assumed to be usable and the task
                // runs inline.
                if (ThreadUtils.thisIsUiThread()) {
                    workerThreadRevertTask.addToWorker()
                } else {
                    workerThreadRevertTask.run()
                }
            }

        } else {
            // The worker queue is handled before the main-thread post, and when the caller is off
            // the UI thread it is drained inline before this method returns.
            if (workerThreadScheduled.compareAndSet(false, true)) {
                if (ThreadUtils.thisIsUiThread()) {
                    workerThreadTask.addToWorker()
                } else {
                    workerThreadTask.run()
                }
            }
        }

        if (isReverted) {
            if (mainThreadRevertScheduled.compareAndSet(false, true)) {
                ThreadUtils.postToMainThread(mainThreadRevertTask)
            }
        } else {
            // Example: three normal dispatches before the main thread runs post one task; the
            // first sets the flag, the other two see true and skip.
            if (mainThreadScheduled.compareAndSet(false, true)) {
                ThreadUtils.postToMainThread(mainThreadTask)
            }
        }
    }

    fun dispatchMainThreadEvents(isReverted: Boolean) {
        if (isReverted) {
            mainThreadRevertScheduled.set(false)
        } else {
            mainThreadScheduled.set(false)
        }
        if (mainThreadQueue.lockIfNotEmpty()) {
            try {
                var i = 0
                while (mainThreadQueue.get(i++)?.runMainThreadEvent(eventName, isReverted) != null) {
                }
            } finally {
                mainThreadQueue.unlock()
            }
        }
    }

    fun dispatchWorkerThreadEvents(isReverted: Boolean) {
        if (isReverted) {
            workerThreadRevertScheduled.set(false)
        } else {
            workerThreadScheduled.set(false)
        }
        if (workerThreadQueue.lockIfNotEmpty()) {
            try {
                var i = 0
                while (workerThreadQueue.get(i++)?.runWorkerThreadEvent(eventName, isReverted) != null) {
                }

            } finally {

                workerThreadQueue.unlock()
            }
        }
    }
}
