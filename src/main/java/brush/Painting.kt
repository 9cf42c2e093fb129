/*
 * Records brush strokes as a lock-guarded list of chunks, tells listeners of each change, and
 * parcels strokes as brush values plus point arrays. startStroke opens a chunk, addPoints appends
 * to it, and finishStroke closes it. Restoring a history state closes any open stroke and replaces
 * the whole list. Listeners are always called after the lock is released.
 */
package brush

import android.os.Parcel
import android.os.Parcelable
import api.Revertible
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock

/**
 * The strokes painted with the brush, as a list of [BrushChunk]s in drawing order. The renderer
 * reads the list on the GL thread while touches add to it, so both work under the list's lock.
 * Its history state is the list of chunks.
 */
class Painting() : Revertible, Parcelable {

  /**
   * onChunkAdded follows startStroke, onPaintingUpdated follows addPoints, and onChunkListChanged
   * follows a restore or clear.
   */
  interface PaintingListener {
    fun onChunkAdded(painting: Painting, newChunk: BrushChunk)
    fun onPaintingUpdated(painting: Painting)
    fun onChunkRemoved(painting: Painting, removedChunk: BrushChunk)
    fun onChunkListChanged(painting: Painting)
  }

  /** A list that is read and changed only between [lock] and [unlock]. */
  class AtomicReferenceArrayList<T> {
    private val items = ArrayList<T>()
    /**
     * A fair lock, so waiting threads acquire it in the order they asked for it.
     */
    private val lock = ReentrantLock(true)

    /**
     * Returns the list so a caller can lock and read in one chain. unlock must still follow, in a
     * finally block as the methods below do.
     */
    fun lock(): AtomicReferenceArrayList<T> {
      lock.lock()
      return this
    }

    fun unlock() = lock.unlock()

    fun size() = items.size

    operator fun get(index: Int): T = items[index]

    internal fun add(item: T) = items.add(item)

    internal fun setAll(list: List<T>) {
      items.clear()
      items.addAll(list)
    }

    /**
     * Copies the items, so the returned list stays as it is when the live list changes later.
     */
    internal fun toList(): List<T> = ArrayList(items)
  }

  val paintChunks = AtomicReferenceArrayList<BrushChunk>()
  /**
   * Copy-on-write, so a listener may add or remove listeners while being notified without
   * disturbing the loop.
   */
  private val listeners = CopyOnWriteArrayList<PaintingListener>()
  /**
   * The open stroke, or null between strokes.
   */
  private var currentChunk: BrushChunk? = null

  fun addListener(listener: PaintingListener) {
    listeners.addIfAbsent(listener)
  }

  fun removeListener(listener: PaintingListener) {
    listeners.remove(listener)
  }

  /** Starts a new stroke with the given brush; points added from now on belong to it. */
  fun startStroke(brush: BrushSettings2) {
    val chunk = BrushChunk(brush)
    paintChunks.lock()
    try {
      paintChunks.add(chunk)
      currentChunk = chunk
    } finally {
      paintChunks.unlock()
    }
    // Listeners are notified after unlocking, so their work does not keep other threads waiting
    // for the list.
    listeners.forEach { it.onChunkAdded(this, chunk) }
  }

  /** Closes the open stroke: it takes no more points. */
  fun finishStroke() {
    currentChunk?.close()
    currentChunk = null
  }

  /** Adds points (x, y, x, y, ... relative to the image) to the open stroke. */
  fun addPoints(points: FloatArray) {
    // Without an open stroke, the points are dropped and no listener is told.
    val chunk = currentChunk ?: return
    paintChunks.lock()
    try {
      chunk.points.add(points)
    } finally {
      paintChunks.unlock()
    }
    listeners.forEach { it.onPaintingUpdated(this) }
  }

  /** True while the open stroke has points to draw. */
  fun isChunkReady(): Boolean = (currentChunk?.points?.size() ?: 0) > 0

  /** Removes every stroke. */
  fun clear() {
    // Clearing goes through restore, so it also closes the open stroke and sends
    // onChunkListChanged.
    restoreRevertState(emptyList<BrushChunk>())
  }

  override fun saveRevertState(): Any {
    paintChunks.lock()
    try {
      // The saved list is a copy, but the chunks in it are the same objects as in the live list.
      return paintChunks.toList()
    } finally {
      paintChunks.unlock()
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun restoreRevertState(state: Any?) {
    // Any open stroke is closed first, so later addPoints calls are ignored until a new stroke
    // starts.
    currentChunk?.close()
    currentChunk = null
    paintChunks.lock()
    try {
      // A state that is not a list, such as null, leaves the painting empty.
      paintChunks.setAll(state as? List<BrushChunk> ?: emptyList())
    } finally {
      paintChunks.unlock()
    }
    listeners.forEach { it.onChunkListChanged(this) }
  }

  private constructor(parcel: Parcel) : this() {
    // Reads back what writeToParcel wrote, in the same order: the chunk count, then each chunk's
    // size, hardness, color and points.
    repeat(parcel.readInt()) {
      val brush = BrushSettings2(parcel.readFloat(), parcel.readFloat(), parcel.readInt())
      paintChunks.add(BrushChunk(brush).apply {
        points.add(parcel.createFloatArray()!!)
        // Restored chunks are closed, so none of them is an open stroke.
        close()
      })
    }
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Works from a snapshot of the list taken under the lock.
    val chunks = saveRevertState() as List<BrushChunk>
    dest.writeInt(chunks.size)
    chunks.forEach {
      // Size and hardness are narrowed back to Float, the type the brush constructor takes.
      dest.writeFloat(it.brush.size.toFloat())
      dest.writeFloat(it.brush.hardness.toFloat())
      dest.writeInt(it.brush.color)
      dest.writeFloatArray(it.points.toArray())
    }
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Painting> {
      override fun createFromParcel(source: Parcel) = Painting(source)
      override fun newArray(size: Int) = arrayOfNulls<Painting>(size)
    }
  }
}
