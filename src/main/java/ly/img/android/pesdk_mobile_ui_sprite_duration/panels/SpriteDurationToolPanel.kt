/*
 * Tool panel that pauses the video on attach and fills a horizontal quick option list from
 * UiConfigSpriteDuration. Clicks in that list toggle playback or step the panel's local undo and
 * redo. The trim slider found in preAttach only has its controls enabled while playback is
 * stopped, and both the click handler and onPlayStateChanged keep that in sync. onMenuChanged
 * refreshes the toggle states from the video and history state. onDetached resumes playback only
 * if it was running when the panel attached.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import app.ui.support.VisibilityAnimatorListener
import ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider
import ov.ThemeKeys
import qv.R

@Keep
open class SpriteDurationToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  private val videoState: VideoState = stateHandler[VideoState::class]
  private val uiConfig: UiConfigSpriteDuration = stateHandler[UiConfigSpriteDuration::class]
  private var quickListAdapter = PanelItemAdapter()
  private var trimView: TrimSpriteSlider? = null
  /**
   * Set in onAttached before playback is stopped and read in onDetached to decide whether to
   * restart it.
   */
  var videoWasInitiallyPlayed: Boolean = false

  override fun getLayoutResource(): Int =
    LAYOUT

  /**
   * By default this returns the list instance held by the config, not a copy. Subclasses may
   * override it to supply other items.
   */
  protected open fun createQuickOptionList(): ArrayList<OptionItem> {
    return uiConfig.quickOptionListTrimView
  }

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    // Stays null if the layout has no trimView; every later use of it is null-safe.
    trimView = view.findViewById<TrimSpriteSlider?>(R.id.trimView)?.also {
      it.themeReader.setTheme(ThemeKeys.CONTROLS_VISIBLE, true)
    }
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    // Must be captured before stopPlayback, or it would always read false.
    videoWasInitiallyPlayed = videoState.isPlaying
    videoState.stopPlayback()
    val quickOptionListView = panelView.findViewById<HorizontalListView?>(R.id.quickOptionList)
    quickOptionListView?.apply {
      quickListAdapter.items = createQuickOptionList()
      quickListAdapter.setItemClickListener { item ->
        when ((item as? OptionItem)?.id) {
          OPTION_PLAY_PAUSE -> {
            if (videoState.isPlaying) videoState.stopPlayback() else videoState.startPlayback()
            // Evaluated after the toggle, so the slider is editable only once playback has
            // stopped.
            trimView?.controlsEnabled = videoState.isPlaying == false
          }
          OPTION_UNDO -> undoLocalState()
          OPTION_REDO -> redoLocalState()
        }
      }

      adapter = quickListAdapter
    }
  }

  /**
   * If detaching is prevented, the whole menu is closed instead.
   */
  override fun onDetachPrevented(isCancel: Boolean?) {
    super.onDetachPrevented(isCancel)
    stateHandler[UiStateMenu::class].closeMenu()
  }

  override fun onDetached() {
    if (videoWasInitiallyPlayed) {
      videoState.startPlayback()
    }
  }

  /**
   * onMenuChanged uses this level to ask HistoryState whether undo or redo is available.
   */
  override fun getHistoryLevel(): Int =
    -2

  /**
   * LayerListSettings is the only settings class recorded in this panel's history.
   */
  override fun getHistorySettings() =
    arrayOf(LayerListSettings::class.java)

  /**
   * Saves a local snapshot on each settings change, which gives undoLocalState and redoLocalState
   * a step to move between.
   */
  protected fun onSettingsChangedEvents() {
    saveLocalState()
  }

  fun onPlayStateChanged() {
    trimView?.controlsEnabled = videoState.isPlaying == false
  }

  /**
   * Updates only BaseToggleItems: play/pause shows whether the video is playing, undo and redo
   * show whether a step is available, and any other toggle is set checked. Each item is then
   * refreshed individually.
   */
  protected open fun onMenuChanged(historyState: HistoryState) {
    quickListAdapter.items?.forEach {
      when (it) {
        is BaseToggleItem -> {
          it.isChecked = when (it.id) {
            OPTION_PLAY_PAUSE -> videoState.isPlaying
            OPTION_UNDO -> historyState.canUndo(historyLevel)
            OPTION_REDO -> historyState.canRedo(historyLevel)
            else -> true
          }
          quickListAdapter.refreshItem(it)
        }
      }
    }
  }

  /**
   * Fades out while sliding down by the panel's own height over 300 ms, which is the reverse of
   * createShowAnimator.
   */
  override fun createExitAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    set.playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat()))
    set.addListener(VisibilityAnimatorListener(panelView))
    set.duration = 300
    return set
  }

  override fun createShowAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    set.playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))
    set.addListener(VisibilityAnimatorListener(panelView))
    set.duration = 300
    return set
  }

  companion object {
    private val LAYOUT = R.layout.imgly_panel_sprite_duration

    const val TOOL_ID = "imgly_tool_sprite_duration"

    /**
     * These ids are shared with UiConfigSpriteDuration's item list and the click listener.
     */
    const val OPTION_PLAY_PAUSE = 0
    const val OPTION_UNDO = 1
    const val OPTION_REDO = 2
  }
}
