/*
 * Defines one playable segment of a timeline, with nanosecond timing queries, its video and audio
 * sources, and change listeners. It also converts between global presentation time and the part's
 * internal time, with optional clamping, and supports seeking within the part.
 */
package timeline

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource

interface VideoPart {

    var startTimeInNano: Long

    fun getPreviousTime(): Long

    fun getCurrentTime(): Long

    fun getRemainingTime(): Long

    fun getEndTime(): Long

    fun getDuration(): Long

    fun getVideoSource(): VideoSource

    fun getAudioSource(): AudioSource

    fun addListener(videoPartListener: VideoPartListener?)

    fun removeListener(videoPartListener: VideoPartListener?)

    fun getInternalPresentationTimeInNano(
        globalPresentationTimeInNano: Long,
        clamp: Boolean = false
    ): Long

    fun toGlobalPresentationTime(
        internalPresentationTimeInNano: Long
    ): Long

    fun isLast(): Boolean

    fun isEnabled(): Boolean

    fun seekTo(value: Long)
}
