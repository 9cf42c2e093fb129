/*
 * Panel of the composition tool. On attach it fills an optional quick-option list from
 * UiConfigComposition, and a click on the option with id 0 starts or stops playback on the shared
 * VideoState. Detach clears the click listener. The show and exit animators fade the panel and
 * slide it by its own height. Its history settings name only VideoCompositionSettings.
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
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView

/**
 * The composition tool: the clips of the [VideoCompositionSettings] in a
 * [ly.img.android.pesdk.ui.widgets.VideoComposerView] (add, reorder, tap to trim one) and the quick
 * options of [UiConfigComposition].
 */
@Keep
open class VideoCompositionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  /**
   * Fetched once when the panel is built, so the click listener always toggles this same
   * VideoState instance.
   */
  private val videoState: VideoState = stateHandler[VideoState::class]
  private val quickListAdapter = PanelItemAdapter()

  override fun getLayoutResource(): Int = R.layout.imgly_panel_composition

  override fun feature(): Feature = Feature.COMPOSITION

  override fun getHistorySettings() = arrayOf(VideoCompositionSettings::class.java)

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    // The list is looked up as nullable, so a layout without quickOptionList leaves the adapter
    // unattached and no listener set.
    panelView.findViewById<HorizontalListView?>(R.id.quickOptionList)?.also {
      quickListAdapter.setItems(stateHandler[UiConfigComposition::class].quickOptionList)
      quickListAdapter.setItemClickListener { item ->
        // 0 toggles playback
        if ((item as? OptionItem)?.id == 0) {
          // A playing video is stopped and a paused one is started. Other option ids, and items
          // that are not OptionItems, fall through with no effect.
          if (videoState.isPlaying) videoState.stopPlayback() else videoState.startPlayback()
        }
      }
      it.adapter = quickListAdapter
    }
  }

  override fun onDetached() {
    // Clearing the listener means clicks that arrive after detach no longer reach the VideoState.
    quickListAdapter.setItemClickListener(null)
  }

  override fun createExitAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    // The panel fades from alpha 1 to 0 over 300 ms while it moves down by its own height. With a
    // height of 400 px, it ends at translationY 400.
    set.playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat()))
    set.addListener(VisibilityAnimatorListener(panelView))
    set.duration = 300
    return set
  }

  override fun createShowAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    // This runs the exit motion in reverse. The height is read when the animator is built, so a
    // panel that is not laid out yet (height 0) only fades.
    set.playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))
    set.addListener(VisibilityAnimatorListener(panelView))
    set.duration = 300
    return set
  }
}
