/*
 * While running, time is position plus the nanoseconds since startedAt, and stopping folds that
 * into position. A startedAt of -1 means stopped.
 */
package ly.img.android.pesdk.utils

/**
 * A playback clock in nanoseconds: it runs between start and stop, and its time stays inside the
 * range (an end of -1 = no end).
 */
class TimelineImpl {
  private var rangeStart = 0L
  private var rangeEnd = -1L
  private var position = 0L
  private var startedAt = -1L

  val time: Long
    @Synchronized get() {
      val current = if (startedAt >= 0) position + (System.nanoTime() - startedAt) else position
      // An end below start pins time to start. With range 0 to 5e9, a clock started at 4e9 reads
      // 5e9 two seconds later.
      return if (rangeEnd >= 0) current.coerceIn(rangeStart, maxOf(rangeStart, rangeEnd)) else current.coerceAtLeast(rangeStart)
    }

  @Synchronized
  fun setRange(start: Long, end: Long) {
    rangeStart = start
    rangeEnd = end
  }

  @Synchronized
  fun seekTo(time: Long) {
    position = time
    // Re-basing startedAt while running makes the new position the time now.
    if (startedAt >= 0) startedAt = System.nanoTime()
  }

  @Synchronized
  fun start() {
    // Calling start while running does nothing; otherwise the clamped time becomes the position to
    // run from.
    if (startedAt < 0) {
      position = time
      startedAt = System.nanoTime()
    }
  }

  @Synchronized
  fun stop() {
    position = time
    startedAt = -1L
  }

  @Synchronized
  fun startAt(time: Long) {
    position = time
    startedAt = System.nanoTime()
  }

  @Synchronized
  fun stopAt(time: Long) {
    position = time
    startedAt = -1L
  }
}
