package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.TimelineImpl
import composition.VideoPart
import composition.VideoPartListener

/**
 * The Video State.
 * This State contains the playback state of the loaded video.
 *
 * @see [ImglyState]
 */
open class VideoState : ImglyState(), VideoPartListener {

  /**
   * This stores how many nano sec of the video have been played.
   * Setting a different value notifies the change.
   */
  var presentationTime = 0L
    set(value) {
      // Only a real change notifies, so frequent writes of the same time cause no extra events.
      if (field != value) {
        field = value
        notifyChanged("VideoState.PRESENTATION_TIME")
      }
    }

  /**
   * The start presentation time of the playback range within a video.
   */
  private var rangeStart = 0L

  /**
   * The end presentation time of the playback range within a video. The value -1 is used while
   * the range is reset.
   */
  private var rangeEnd = 0L

  /**
   * Settable flag to indicate [isSeeking] process.
   */
  private var seeking = false

  /**
   * Get if there is a seek process at the moment.
   */
  val isSeeking: Boolean
    get() = seeking

  /**
   * Flag for the seek state whether an accurate seek should be performed or not.
   */
  var isSeekAccurate = false
    private set

  /**
   * If the Video should be played
   *
   * @see isPlaying
   */
  private var playing = true

  /**
   * Get if the Video should be played.
   */
  val isPlaying: Boolean
    get() = playing

  /**
   * Flag whether a frame is ready.
   */
  @Volatile
  var frameReady = true

  /**
   * Whether the video has not been displayed yet.
   *
   * @see [notifyVideoReady]
   */
  private var videoReady = true

  /**
   * This stores the time the Video was requested to seek to.
   */
  var seekTimeInNano = -1L
    set(value) {
      // The field is written before seeking so that listeners of REQUEST_SEEK read the new target;
      // every assignment notifies, even of an unchanged value.
      field = value

      timeline.seekTo(value)

      notifyChanged("VideoState.REQUEST_SEEK")
    }

  /**
   * Property reference of [seekTimeInNano].
   */
  private val seekTimeProperty = ::seekTimeInNano

  /**
   * This holds all information about the playback progress.
   *
   * @see [TimelineImpl]
   */
  private val timeline = TimelineImpl()

  /**
   * The time position in the playback timeline.
   */
  private val timeProperty = timeline::time

  /**
   * The duration of the Video in nano sec. It is fetched from the video source of the [LoadState]
   * while it is unknown (-1).
   */
  var durationInNano: Long = -1
    get() = when {
      // Once known, the duration is cached in the field; while no source is loaded it stays -1 and
      // is fetched again on the next read.
      field != -1L -> field
      else -> (loadState.videoSource?.fetchFormatInfo()?.durationInNano ?: field).also { field = it }
    }

  /**
   * Property reference of [durationInNano].
   */
  private val durationProperty = ::durationInNano

  /**
   * Calculate the presentation time in nano seconds from the start time of the [TrimSettings].
   */
  val framePresentationTimeInNano: Long
    get() = presentationTime + trimSettings.startTimeInNano

  /**
   * Property reference of [framePresentationTimeInNano].
   */
  private val framePresentationTimeProperty = ::framePresentationTimeInNano

  /**
   * The time of the playback progress.
   *
   * @see [timeProperty]
   */
  val time get() = timeProperty.get()


  /**
   * Get the [LoadState]
   */
  private val loadState: LoadState by lazy { getStateModel(LoadState::class.java) }

  /**
   * Get the [TrimSettings]
   */
  private val trimSettings: TrimSettings by lazy { getStateModel(TrimSettings::class.java) }

  /**
   * Contains the actual [VideoPart].
   */
  var video: VideoPart? = null
    set(value) {
      // Setting the same part again changes nothing, so it keeps its listener.
      if (field != value) {
        field?.removeListener(this)
        field = value
        when {
          // If we have a video part we subscribe for updates of it.
          value != null -> {
            // Subscribing before onVideoPartChanged keeps later range changes of the part flowing
            // into this state.
            value.addListener(this)
            onVideoPartChanged(value)
          }
          else -> resetRange()
        }
        // Any change of video restarts the timeline at zero, so the old position never carries
        // over to the new part.
        timeline.seekTo(0)
        notifyChanged("VideoState.VIDEO_SELECTED")
      }
    }

  /**
   * Set the playback range to the start and end values defined by the [TrimSettings].
   */
  private fun resetRange() {
    rangeStart = 0
    // A range end of -1 marks the range as unset, which updateRangeIfUnset checks for.
    rangeEnd = -1
    timeline.setRange(trimSettings.startTimeInNano,
        trimSettings.endTimeInNano)
  }

  /**
   * Restrict the playback range to the given range.
   *
   * @param start the presentation start time of the playback range
   * @param end the presentation end time of the playback range
   */
  private fun setRange(start: Long, end: Long) {
    rangeStart = start
    rangeEnd = end
    timeline.setRange(start, end)
  }

  /**
   * Call this when the video/images has been displayed on the screen.
   */
  fun notifyVideoReady() {
    // The preview is rewound to zero only on the first call; every call still notifies
    // VIDEO_READY.
    if (videoReady) {
      updatePreviewTime(0)
      videoReady = false
    }
    notifyChanged("VideoState.VIDEO_READY")
  }

  /**
   * Clears the video state.
   */
  protected fun clearVideo() {
    // The duration is reset first so the next read fetches it again from the load state.
    durationInNano = -1
    video = null
  }

  /**
   * Resets the current playback time.
   */
  protected fun restart() {
    updatePreviewTime(0)
    frameReady = true
    presentationTime = 0
  }

  /**
   * Updates the playback timeline with the range of the [TrimSettings] if no range end has been set.
   */
  protected fun updateRangeIfUnset() {
    // Zero or -1 both count as unset here, so the trim range is applied again until a video part
    // sets a range.
    if (rangeEnd <= 0) {
      timeline.setRange(trimSettings.startTimeInNano,
          trimSettings.endTimeInNano)
    }
  }

  /**
   * Start seek mode.
   *
   * @see [stopSeek]
   */
  open fun startSeek(resetPlaying: Boolean = true, seekAccurate: Boolean = false) {
    if (isPlaying) {
      if (resetPlaying) {
        // With resetPlaying the playing flag is cleared as well; otherwise only the timeline
        // pauses and stopSeek resumes it.
        stopPlayback()
      } else {
        timeline.stop()
      }
    }
    seeking = true
    isSeekAccurate = seekAccurate
    notifyChanged("VideoState.SEEK_START")
  }

  /**
   * Set the [playing] [Boolean] to true and starts the timeline.
   *
   * @see [playing]
   */
  open fun startPlayback() {
    playing = true
    timeline.start()
    notifyChanged("VideoState.VIDEO_START")
  }

  /**
   * Stop seek mode. The timeline is started again if the video is playing.
   */
  open fun stopSeek() {
    seeking = false
    isSeekAccurate = false
    // Playback resumes only if it was not stopped during the seek.
    if (isPlaying) {
      timeline.start()
    }
    notifyChanged("VideoState.SEEK_STOP")
  }

  /**
   * Sets the [playing] [Boolean] to false and stops the timeline.
   *
   * @see [playing]
   */
  open fun stopPlayback() {
    playing = false
    timeline.stop()
    notifyChanged("VideoState.VIDEO_STOP")
  }

  /**
   * Use this to update the preview playback time.
   * This does not change [presentationTime] but changes the timeline.
   *
   * @see [presentationTime]
   */
  fun updatePreviewTime(progress: Long, active: Boolean = playing) {
    when {
      // The default for active is the current playing flag, so the timeline keeps its running or
      // stopped state at the new position.
      active -> timeline.startAt(progress)
      else -> timeline.stopAt(progress)
    }
  }

  /**
   * Requests the next frame.
   */
  open fun requestNextFrame() {
    notifyChanged("VideoState.REQUEST_NEXT_FRAME")
  }

  /**
   * Sets the playback range to the range of the current [video].
   */
  override fun onVideoPartChanged(part: VideoPart) {
    // The given part is ignored; the range always comes from the current video, and nothing
    // happens when none is set.
    val current = video ?: return
    setRange(current.startTimeInNano, current.endTimeInNano)
  }
}
