/*
 * Panel of the trim tool. On attach it looks up a TrimSlider, and when the shared VideoState holds
 * a video part, it rebinds the slider's time getters and setters to that part's source range.
 * Detach drops the slider and sets VideoState.video back to null. Callers forward state changes
 * through three update methods: a new source clears the frame cache, new trim times trigger a
 * redraw, and a play-state change turns the handles on or off.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import app.ui.support.VisibilityAnimatorListener
import license.Feature
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.widgets.TrimSlider

/**
 * The trim tool: a [TrimSlider] over the video that sets the start and end of the [TrimSettings],
 * or, opened on a clip of the composition (the [VideoState]'s video), that clip's range.
 * Its handles are usable only while the video is paused.
 */
@Keep
open class VideoTrimToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  private val videoState: VideoState = stateHandler[VideoState::class]
  /**
   * Null before attach and after detach. Each update method uses a safe call, so calling one at
   * those times does nothing.
   */
  private var trimView: TrimSlider? = null

  override fun getLayoutResource(): Int = R.layout.imgly_panel_trim

  override fun feature(): Feature = Feature.TRIM

  override fun getHistorySettings() = arrayOf(TrimSettings::class.java)

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    trimView = panelView.findViewById<TrimSlider?>(R.id.trimView)?.also { slider ->
      // Opened from the composition on one of its clips: the slider trims that clip's range of its
      // source, within the trim's minimum and maximum duration.
      videoState.video?.let { part ->
        slider.maxVisibleTimeInNano = part.sourceDuration
        // The lambdas capture the part object itself. Edits made through the slider therefore
        // write into that VideoPartData, even if VideoState.video is later replaced.
        slider.getStartTimeInNanoseconds = { part.sourceStart }
        slider.setStartTimeInNanoseconds = { part.sourceStart = it }
        slider.getEndTimeInNanoseconds = { part.sourceEnd }
        slider.setEndTimeInNanoseconds = { part.sourceEnd = it }
        // Sets both ends in one call. A start of 2_000_000_000 ns and a duration of 3_000_000_000
        // ns give sourceStart 2 s and sourceEnd 5 s.
        slider.setStartAndDuration = { start, duration ->
          part.sourceStart = start
          part.sourceEnd = start + duration
        }
      }
    }
  }

  override fun onDetached() {
    // Dropping the reference turns the three update methods into no-ops from here on.
    trimView = null
    // Back to the whole composition.
    videoState.video = null
  }

  /** A new source has other frames. */
  fun updateSourceInfo() {
    trimView?.cleanupFrameCache()
  }

  fun updateTrimTimes() {
    // Only redraws the slider; no times are computed here.
    trimView?.invalidate()
  }

  fun updatePlayState() {
    // The handles are enabled exactly when VideoState is not playing, so isPlaying true sets
    // controlsEnabled to false.
    trimView?.controlsEnabled = !videoState.isPlaying
  }

  override fun createExitAnimator(panelView: View): Animator {
    // Fades out and slides down by the panel height over 300 ms.
    val set = AnimatorSet()
    set.playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat()))
    set.addListener(VisibilityAnimatorListener(panelView))
    set.duration = 300
    return set
  }

  override fun createShowAnimator(panelView: View): Animator {
    // Starts one panel height below its place at alpha 0 and ends in place after 300 ms.
    val set = AnimatorSet()
    set.playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))
    set.addListener(VisibilityAnimatorListener(panelView))
    set.duration = 300
    return set
  }
}
