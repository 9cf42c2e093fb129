/*
 * onPartChanged forwards to onVideoPartChanged, whose default does nothing, so implementers
 * override only that one.
 */
package composition

/**
 * Told when a part's range changes. The video state listens under the name onVideoPartChanged.
 */
interface VideoPartListener {
  fun onPartChanged(part: VideoPart) = onVideoPartChanged(part)

  fun onVideoPartChanged(part: VideoPart) {}
}
