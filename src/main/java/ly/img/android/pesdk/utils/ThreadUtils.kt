/*
 * Routes work to three places. The main thread is reached through a Handler on the main Looper,
 * and one daemon worker thread runs queued tasks in order. A GL thread stays alive through a hold
 * count that the editor and exports share. The task base classes only queue themselves onto one of
 * these, and this object's lock guards the GL count and thread reference.
 */
package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The main thread and the worker queue that the state events and the editor's tasks run on.
 */
object ThreadUtils {
    /**
     * Made on first use, so loading this object alone creates no Handler.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** One worker thread: the tasks run one after another, in the order they were added. */
    private val worker: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "ImglyWorker").apply { isDaemon = true }
    }

    /** A piece of work for the main thread. */
    abstract class MainThreadRunnable : Runnable {
        /** Posts this to the main thread. */
        fun post() = postToMainThread(this)
    }

    /** A piece of work that the event queues post to the main thread. */
    fun interface MainThreadTask : Runnable

    /** A named piece of work for the worker queue. */
    abstract class WorkerTask(val name: String) : Runnable {
        /** Adds this task to the worker queue. */
        fun addToWorker() = getWorker().addTask(this)
    }

    /**
     * A WorkerTask subclass that adds nothing of its own.
     */
    abstract class h_2(name: String) : WorkerTask(name)

    abstract class NamedTask(name: String) : WorkerTask(name)

    /** A named task for the worker queue; [start] queues it. */
    abstract class BackgroundTask(name: String) : WorkerTask(name) {
        fun start() = addToWorker()

        /** Runs the task again, as what it works on has changed. */
        fun invalidate() = addToWorker()

        /**
         * Calling the task queues it, as start and invalidate do. A task queued twice runs twice,
         * since the executor does not merge repeats.
         */
        operator fun invoke() = addToWorker()
    }

    /** Hands one result from another thread to a caller that waits for it. */
    class ResultWaiter<T> {
        private val latch = java.util.concurrent.CountDownLatch(1)
        @Volatile private var result: T? = null

        fun set(value: T) {
            result = value
            // The value is written before countDown, so the thread released from await reads it.
            latch.countDown()
        }

        /** Blocks until [set] is called and returns its value. */
        @Suppress("UNCHECKED_CAST")
        fun await(): T {
            latch.await()
            return result as T
        }
    }

    class Worker internal constructor() {
        fun addTask(task: Runnable) {
            // Every task goes to the single worker thread, so a long task delays all later ones.
            worker.execute(task)
        }
    }

    private val workerInstance = Worker()

    @JvmStatic
    fun getWorker(): Worker = workerInstance

    @JvmStatic
    fun thisIsUiThread(): Boolean = Looper.getMainLooper().thread === Thread.currentThread()

    @JvmStatic
    val isMainThread: Boolean
        get() = thisIsUiThread()

    /**
     * Returns the same as thisIsUiThread.
     */
    @JvmStatic
    fun q(): Boolean = thisIsUiThread()

    /** Runs the runnable at once on the main thread, else posts it there. */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        // On the main thread, the runnable has finished when this returns; from other threads, it
        // runs later.
        if (thisIsUiThread()) runnable.run() else mainHandler.post(runnable)
    }

    /** Runs the block on the main thread, waiting for it there when called from another thread. */
    @JvmStatic
    fun <T> runOnMainThreadSync(block: () -> T): T {
        // Must run inline here, because posting and then waiting would block the very thread that
        // has to run the block.
        if (thisIsUiThread()) return block()
        val waiter = ResultWaiter<T>()
        mainHandler.post { waiter.set(block()) }
        return waiter.await()
    }

    /** Posts the runnable to the main thread, to run after what is queued there now. */
    @JvmStatic
    fun postToMainThread(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    @JvmStatic
    fun m(runnable: MainThreadTask) = postToMainThread(runnable)

    // GL: one GL thread, shared by the editor and its exports; it runs while anyone holds it.
    private var glThread: ly.img.android.opengl.egl.GlThread? = null
    /**
     * Counts acquires not yet matched by a release; the GL thread lives while this is above 0.
     */
    private var glRenderHolds = 0

    /** The running GL thread, null if no one holds it. */
    @JvmStatic
    @Synchronized
    fun getGlThread(): ly.img.android.opengl.egl.GlThread? = glThread

    /** The GL thread, started if it is not running (views that draw on it hold no count). */
    @JvmStatic
    @Synchronized
    fun startedGlThread(): ly.img.android.opengl.egl.GlThread =
        glThread ?: ly.img.android.opengl.egl.GlThread().also { it.start(); glThread = it }

    /** The GL thread if this is one, else null. */
    @JvmStatic
    fun currentGlThread(): ly.img.android.opengl.egl.GlThread? = Thread.currentThread() as? ly.img.android.opengl.egl.GlThread

    /** Holds the GL thread, starting it if it is not running. */
    @JvmStatic
    @Synchronized
    fun acquireGlRender() {
        // If the editor and an export each acquire, the count is 2. The editor's release leaves 1,
        // so the export keeps the thread.
        glRenderHolds++
        if (glThread == null) glThread = ly.img.android.opengl.egl.GlThread().also { it.start() }
    }

    /** Lets go of the GL thread; the last release ends it after the tasks posted so far. */
    @JvmStatic
    @Synchronized
    fun saveReleaseGlRender() {
        // The > 0 check turns an extra release into a no-op instead of a negative count.
        if (glRenderHolds > 0 && --glRenderHolds == 0) {
            glThread?.quit()
            // Clearing the field lets the next acquire or startedGlThread start a new thread.
            glThread = null
        }
    }

    /** An export holds the GL thread until it is done, even if the editor closes meanwhile. */
    @JvmStatic
    fun acquireExportLock() = acquireGlRender()

    /**
     * Shares the editor's counter, so export holds and editor holds add up.
     */
    @JvmStatic
    fun releaseExportLock() = saveReleaseGlRender()
}
