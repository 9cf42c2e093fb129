package app.state.events

import android.annotation.SuppressLint
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.j1_2

/**
 * Holds one event's queues of bridges for each thread kind. Synchrony calls run immediately, while
 * main-thread and worker dispatches are coalesced by the scheduled flags.
 */
internal class EventScheduler(private val eventName: String) {

    private val synchronyQueue = j1_2<EventBridge>()
    private val mainThreadQueue = j1_2<EventBridge>()
    private val workerThreadQueue = j1_2<EventBridge>()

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
        mainThreadQueue.d(eventBridge)
    }

    fun addSynchronyObject(eventBridge: EventBridge) {
        synchronyQueue.d(eventBridge)
    }

    fun addWorkerThreadObject(eventBridge: EventBridge) {
        workerThreadQueue.d(eventBridge)
    }

    @SuppressLint("WrongThread")
    fun dispatchSynchronyEvents(isReverted: Boolean) {

        // Iteration stops at the end of the queue, and also at a bridge whose instance has been
        // cleared, since that bridge returns false rather than null. The finally block releases
        // the queue even if a handler throws.
        if (synchronyQueue.i()) {
            try {
                var i = 0
                while (synchronyQueue.g(i++)?.runSynchronyEvent(eventName, isReverted) != null) {
                }

            } finally {

                synchronyQueue.j()
            }
        }

        if (isReverted) {
            // compareAndSet allows at most one pending worker dispatch per revert mode, however
            // many times this runs before that dispatch executes.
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
            if (mainThreadScheduled.compareAndSet(false, true)) {
                ThreadUtils.postToMainThread(mainThreadTask)
            }
        }
    }

    fun dispatchMainThreadEvents(isReverted: Boolean) {
        if (isReverted) {
            // The flag is reset before draining, so an event dispatched during the drain schedules
            // a fresh pass and is not lost.
            mainThreadRevertScheduled.set(false)
        } else {
            mainThreadScheduled.set(false)
        }
        if (mainThreadQueue.i()) {
            try {
                var i = 0
                while (mainThreadQueue.g(i++)?.runMainThreadEvent(eventName, isReverted) != null) {
                }
            } finally {
                mainThreadQueue.j()
            }
        }
    }

    fun dispatchWorkerThreadEvents(isReverted: Boolean) {
        if (isReverted) {
            workerThreadRevertScheduled.set(false)
        } else {
            workerThreadScheduled.set(false)
        }
        if (workerThreadQueue.i()) {
            try {
                var i = 0
                while (workerThreadQueue.g(i++)?.runWorkerThreadEvent(eventName, isReverted) != null) {
                }

            } finally {

                workerThreadQueue.j()
            }
        }
    }
}
