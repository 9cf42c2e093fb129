/*
 * Describes a clip's range in its source and its place on the composition timeline, with
 * conversions between the two time bases. A part links to its previous and next parts, and the
 * default onNeighboursChanged writes both links whenever the list reports new neighbours. The
 * alias properties and functions only forward to the core members, so both names read the same
 * values.
 */
package composition

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * One clip of a video composition: a range of its source, placed after the part before it.
 * Kept in a DataSourceArrayList, which hands each part its neighbours.
 */
interface VideoPart : DataSourceArrayList.DataSourceListener<VideoPart> {
  val source: VideoSource
  val audioSource: AudioSource
  var sourceStart: Long
  var sourceEnd: Long
  /**
   * Written by onNeighboursChanged, and null at the start or end of the composition.
   */
  var previousPart: VideoPart?
  var nextPart: VideoPart?
  val sourceDuration: Long
  val globalStart: Long
  val globalEnd: Long
  val duration: Long
  val isLast: Boolean
  val isTrimmed: Boolean

  fun addListener(listener: VideoPartListener)
  fun removeListener(listener: VideoPartListener)
  fun toGlobalTime(internalPresentationTimeInNano: Long): Long
  fun toSourceTime(globalPresentationTimeInNano: Long, clamp: Boolean = false): Long

  /**
   * Stores the neighbours as given, including null at either end of the list.
   */
  override fun onNeighboursChanged(previous: VideoPart?, next: VideoPart?) {
    previousPart = previous
    nextPart = next
  }

  // The names the audio mixer and the video state read the range under.
  val trimStart: Long get() = sourceStart
  val trimEnd: Long get() = sourceEnd
  val startInTimeline: Long get() = globalStart
  val endInTimeline: Long get() = globalEnd
  val startTimeInNano: Long get() = globalStart
  val endTimeInNano: Long get() = globalEnd
  val timelineEnd: Long get() = globalEnd
  val videoSource: VideoSource get() = source
  val sourceStartTime: Long get() = sourceStart
  val sourceEndTime: Long get() = sourceEnd

  /** The start of the part in its source, where the render operation prepares its frames from. */
  fun getStartTime(): Long = sourceStart

  /**
   * Converts without clamping, since toSourceTime's clamp defaults to false.
   */
  fun getTimeInCompositionPartAt(globalPresentationTimeInNano: Long) = toSourceTime(globalPresentationTimeInNano)

  /**
   * Same as toSourceTime with clamp passed through, which also defaults to false here.
   */
  fun sourceTimeOf(globalPresentationTimeInNano: Long, clamp: Boolean = false) =
    toSourceTime(globalPresentationTimeInNano, clamp)
}
