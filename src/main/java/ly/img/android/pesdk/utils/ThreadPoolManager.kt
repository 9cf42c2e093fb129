/*
 * One process-wide instance lazily makes a cached pool. shutdown lets submitted tasks finish and
 * drops the pool, and the next getPool makes a fresh one.
 */
package ly.img.android.pesdk.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The thread pool the editor shares; shut down, it is made again on its next use. */
class ThreadPoolManager private constructor() {
  private var pool: ExecutorService? = null

  @Synchronized
  fun getPool(): ExecutorService = pool ?: Executors.newCachedThreadPool().also { pool = it }

  @Synchronized
  fun shutdown() {
    pool?.shutdown()
    pool = null
  }

  companion object {
    private val instance = ThreadPoolManager()

    @JvmStatic
    fun getInstance() = instance
  }
}
