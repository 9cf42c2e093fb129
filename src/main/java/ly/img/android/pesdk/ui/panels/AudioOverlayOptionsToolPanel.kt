/*
 * Shows the options panel for an audio overlay: a label with the track's title and artist, a
 * slider for the audio level, and a quick option list that toggles playback or removes the
 * overlay. All state objects are fetched once from the StateHandler passed to the constructor.
 * preAttach wires the label and slider, and then onAttached fills the quick list. If no overlay is
 * set, onAttached opens the audio gallery tool instead. Slider moves write straight to
 * AudioOverlaySettings, while label text is set through a runnable posted for the main thread.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import license.Feature
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ThreadUtils
import app.ui.support.VisibilityAnimatorListener
import app.resources.ResourceIds2
import app.resources.ResourceLayouts
import app.resources.ResourceStrings

open class AudioOverlayOptionsToolPanel @Keep constructor(
  stateHandler: StateHandler
) : AbstractToolPanel(stateHandler) {

  override fun getLayoutResource(): Int =
    ResourceLayouts.audio_overlay_options_panel
  final override fun feature(): Feature {
    return Feature.AUDIO
  }
  /**
   * The panel cannot be cancelled and records no settings history, so undo does not track changes
   * made here.
   */
  override fun isCancelable(): Boolean =
    false
  override fun getHistorySettings(): Array<Class<out Settings<*>>> =
    emptyArray()

  private var infoLabel: TextView? = null
  private var seekSlider: SeekSlider? = null
  private var quickOptions: ArrayList<OptionItem>? = null

  private val compositionSettings: VideoCompositionSettings =
    stateHandler[VideoCompositionSettings::class]
  private val audioSettings: AudioOverlaySettings =
    stateHandler[AudioOverlaySettings::class]
  private val videoState: VideoState =
    stateHandler[VideoState::class]
  private val menuState: UiStateMenu =
    stateHandler[UiStateMenu::class]
  private val loadState: LoadState =
    stateHandler[LoadState::class]
  private val audioConfig: UiConfigAudio =
    stateHandler[UiConfigAudio::class]
  /**
   * One adapter instance lives for the panel's lifetime and gets new items on each attach.
   */
  private var adapter = PanelItemAdapter()

  override fun canDetach(): Boolean {
    // Detach is allowed when the composition has parts or the video source type is not EMPTY. A
    // null videoSource yields a null type, which also counts as not EMPTY. The check runs inside
    // the composition settings' read block.
    return compositionSettings.read {
      !compositionSettings.partList.isEmpty()
        || loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
    }
  }

  /**
   * Fades from the current alpha to 0 and slides down by the panel height over 600 ms.
   */
  override fun createExitAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", panelView.alpha, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
      )
      addListener(VisibilityAnimatorListener(panelView))
      duration = 600
    }
  }

  /**
   * Creates the list of [OptionItem]s displayed in the quick option list.
   * Override this method if you only want to show a part of the list.
   *
   * @return the option items to display
   */
  protected open fun createQuickOptionList(): ArrayList<OptionItem> {
    return audioConfig.quickOptionList
  }

  override fun createShowAnimator(panelView: View): Animator {
    // The panel is hidden before the animation starts when no overlay is set, so an empty panel
    // never fades in. The animation fades from 0 to 1 and slides up from the panel height over 300
    // ms.
    panelView.visibility = if (audioSettings.audioOverlay == null) View.GONE else View.VISIBLE

    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
      )
      addListener(VisibilityAnimatorListener(panelView))
      duration = 300
    }
  }

  fun updateLabel() {
    // Does nothing until preAttach has found the label. Empty title or artist strings become null,
    // so that the runnable can tell which parts are present.
    infoLabel?.also { label ->
      val audioItem = audioSettings.audioOverlay
      val title = audioItem?.title.let { if (it.isNullOrEmpty()) null else it }
      val artist = audioItem?.artist.let { if (it.isNullOrEmpty()) null else it }
      LabelUpdater(title, artist, label).post()
    }
  }

  /**
   * Posted as a MainThreadRunnable so that the TextView is only touched from there. With both
   * parts it uses the formatted artist string, with one part it shows that part, and with neither
   * it sets null text.
   */
  class LabelUpdater(
    private val title: String?,
    private val artist: String?,
    private val infoLabel: TextView
  ) : ThreadUtils.MainThreadRunnable() {
    override fun run() {
      if (title != null && artist != null) {
        infoLabel.text = infoLabel.resources.getString(ResourceStrings.pesdk_audio_info_artist_label, title, artist)
      } else infoLabel.text = title ?: artist
    }
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    panelView.findViewById<HorizontalListView>(ResourceIds2.imgly_quickList)?.also { listView ->
      val options = createQuickOptionList()
      quickOptions = options
      adapter.setItems(options)
      adapter.setItemClickListener { adapterItem ->
        val id = (adapterItem as? OptionItem)?.id ?: -1
        // 0 toggles playback, 1 removes the audio overlay
        when (id) {
          0 -> {
            if (videoState.isPlaying) {
              videoState.stopPlayback()
            } else {
              videoState.startPlayback()
            }
          }
          1 -> {
            audioSettings.audioOverlay = null
            // Resetting the menu closes this panel once the overlay is gone.
            menuState.reset()
          }
        }
      }
      listView.setAdapter(adapter)
    }
    // Without an overlay this panel has nothing to edit, so the gallery tool is opened to pick
    // one.
    if (audioSettings.audioOverlay == null) {
      menuState.openTool("imgly_tool_audio_gallery")
    }
  }

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)

    infoLabel = view.findViewById(ResourceIds2.imgly_label)
    // The label is cleared first because updateLabel only posts its text, so stale text would stay
    // visible until that runs.
    infoLabel?.text = ""
    updateLabel()

    seekSlider = view.findViewById(ResourceIds2.imgly_slider)
    seekSlider?.valueFormatter = SeekSlider.ValueFormatter { formatSliderLabel(view, it) }

    seekSlider?.also {
      // The slider spans -1 to 1 and snaps to 0, which is also its neutral start point. It starts
      // from the stored audioLevel.
      it.min = -1f
      it.max = 1f
      it.snapValue = 0f
      it.neutralStartPoint = 0f
      it.value = audioSettings.audioLevel
      it.setOnSeekBarChangeListener(object : SeekSlider.SeekListener {
        override fun onValueChanged(seekSlider: SeekSlider, value: Float) {
          // Every value change is written at once, not only when tracking stops.
          audioSettings.setAudioLevel(value)
        }

        override fun onTrackingStopped(seekSlider: SeekSlider, value: Float) {
        }
      })
    }
  }

  override fun onDetachPrevented(isCancel: Boolean?) {
    super.onDetachPrevented(isCancel)
    // The menu state is refreshed so that the UI shows this panel again after a detach was
    // refused.
    stateHandler[UiStateMenu::class].refresh()
  }

  override fun onDetached() {
  }

  companion object {
    private fun formatSliderLabel(view: View, value: Float): String {
      // A value of 0 maps to the original-level label and negatives to the mute label. For
      // example, -0.4 shows the mute string.
      return when {
        value == 0f -> view.resources.getString(ResourceStrings.pesdk_audio_slider_level_original)
        value < 0f -> view.resources.getString(ResourceStrings.pesdk_audio_slider_level_mute)
        else -> view.resources.getString(ResourceStrings.pesdk_audio_slider_level_low)
      }
    }
  }
}
