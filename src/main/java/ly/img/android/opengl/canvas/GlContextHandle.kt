/*
 * Tracks, per thread, every object that holds GL resources, so the GL thread can tell all of them
 * at once when its context is lost or a new one is bound. Each handle registers itself with the
 * thread that constructs it and is held weakly, so collected objects drop out. onContextLost also
 * raises a per-thread generation number, and PropertyDelegate compares against it to make its
 * per-thread values anew for the next context.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import java.util.Collections
import java.util.WeakHashMap
import kotlin.reflect.KProperty

/**
 * An object that owns GL resources of the context current on the thread that created it. When that
 * context is lost, [onRelease] runs; when a new context is bound, [onRebound] runs.
 */
abstract class GlContextHandle {

  /**
   * A handle must be built on the GL thread whose context holds its resources, because only that
   * thread's list is notified.
   */
  private val owner: Thread = Thread.currentThread()

  init {
    handlesOf(owner).add(this)
  }

  /** Frees the GL resources of this object; they are created again when next used. */
  abstract fun onRelease()

  /** Called when a new GL context has been bound on the owning thread. */
  open fun onRebound() {
  }

  /**
   * Only this object is released; the thread's other handles and its PropertyDelegate values stay
   * as they are.
   */
  fun releaseGlContext() {
    onRelease()
  }

  /** A value created once per GL context (per GL thread) and created again after a context loss. */
  open class PropertyDelegate<T>(private val initializer: () -> T) {
    /**
     * Example: a value stored at generation 0 is stale once onContextLost raises the thread's
     * generation to 1, and the initializer runs again on the next read.
     */
    private val values = WeakHashMap<Thread, Pair<Int, T>>()

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = synchronized(values) {
      val thread = Thread.currentThread()
      val generation = generationOf(thread)
      values[thread]?.takeIf { it.first == generation }?.second
        ?: initializer().also { values[thread] = generation to it }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = synchronized(values) {
      val thread = Thread.currentThread()
      values[thread] = generationOf(thread) to value
    }
  }

  companion object {
    private val handles = WeakHashMap<Thread, MutableSet<GlContextHandle>>()
    private val generations = WeakHashMap<Thread, Int>()

    private fun handlesOf(thread: Thread): MutableSet<GlContextHandle> = synchronized(handles) {
      // Handles are held weakly, so one that is no longer referenced leaves the set without being
      // released.
      handles.getOrPut(thread) { Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap())) }
    }

    private fun generationOf(thread: Thread) = synchronized(generations) { generations[thread] ?: 0 }

    /**
     * The loop runs over a copy, so a callback that constructs a new handle (which adds itself to
     * this set) does not disturb it.
     */
    private fun liveHandles() = handlesOf(Thread.currentThread()).let { synchronized(it) { it.toList() } }

    /** The GL context of this thread is gone: every object made on it releases its resources. */
    @JvmStatic
    fun onContextLost() {
      // The generation is raised before the handles release, so any PropertyDelegate read during
      // onRelease already gets a fresh value.
      synchronized(generations) { generations[Thread.currentThread()] = generationOf(Thread.currentThread()) + 1 }
      liveHandles().forEach { it.onRelease() }
    }

    /** A new GL context is current on this thread. */
    @JvmStatic
    fun onContextBound() {
      liveHandles().forEach { it.onRebound() }
    }

    /** Creates a GL buffer object. */
    @JvmStatic
    fun createBuffer(): Int = IntArray(1).also { GLES20.glGenBuffers(1, it, 0) }[0]

    /** Deletes a GL buffer object. */
    @JvmStatic
    fun deleteBuffer(buffer: Int) = GLES20.glDeleteBuffers(1, intArrayOf(buffer), 0)

    /** True if GL has recorded an error since the last check. */
    @JvmStatic
    fun hasGlError(): Boolean = GLES20.glGetError() != GLES20.GL_NO_ERROR

    /** Disables a vertex attribute array; -1 (unknown attribute) is skipped. */
    @JvmStatic
    fun disableAttribute(location: Int) {
      if (location >= 0) GLES20.glDisableVertexAttribArray(location)
    }

    /** Enables a vertex attribute array; -1 (unknown attribute) is skipped. */
    @JvmStatic
    fun enableAttribute(location: Int) {
      if (location >= 0) GLES20.glEnableVertexAttribArray(location)
    }

    /** Points a vertex attribute at the bound array buffer. */
    @JvmStatic
    fun attributePointer(location: Int, size: Int, type: Int, normalized: Boolean, stride: Int, offset: Int) {
      if (location >= 0) GLES20.glVertexAttribPointer(location, size, type, normalized, stride, offset)
    }
  }
}
