/*
 * Panel of the video library. On attach it fills an optional list with the clip categories of
 * UiConfigVideoLibrary. A click on a VideoClipItem appends a VideoPartData for that clip's uri to
 * VideoCompositionSettings, then asks UiStateMenu to close this tool by TOOL_ID. The static
 * openLibrary decides whether the tool opens at all. Detach clears the click listener, and the
 * animators fade and slide the panel by its height.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import app.ui.support.VisibilityAnimatorListener
import composition.VideoPartData
import license.Feature
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.PersonalVideoClipsItem
import ly.img.android.pesdk.ui.panels.item.VideoClipItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView

/**
 * The video library: the clip categories of [UiConfigVideoLibrary]; a chosen clip is added to the
 * composition and the library closes.
 */
@Keep
open class VideoLibraryToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  /**
   * One adapter lives for the panel's whole life; its items are set again on every attach.
   */
  private val adapter = PanelItemAdapter()

  override fun getLayoutResource(): Int = R.layout.imgly_panel_video_library

  override fun feature(): Feature = Feature.VIDEO_LIBRARY

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    panelView.findViewById<HorizontalListView?>(R.id.optionList)?.also {
      adapter.setItems(stateHandler[UiConfigVideoLibrary::class].clipCategoryItems)
      // Only clip clicks act here; clicks on category folders and other items have no effect in
      // this listener.
      adapter.setItemClickListener { item ->
        if (item is VideoClipItem) {
          // The part is added before the tool closes. Every click adds another part, so choosing
          // the same clip twice adds it twice.
          stateHandler[VideoCompositionSettings::class].addVideoPart(VideoPartData(item.videoUri))
          stateHandler[UiStateMenu::class].closeTool(TOOL_ID)
        }
      }
      it.adapter = adapter
    }
  }

  override fun onDetached() {
    adapter.setItemClickListener(null)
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
    // Starts one panel height below its place at alpha 0 and ends in place, fully opaque, after
    // 300 ms.
    val set = AnimatorSet()
    set.playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))
    set.addListener(VisibilityAnimatorListener(panelView))
    set.duration = 300
    return set
  }

  companion object {
    /**
     * The id under which UiStateMenu opens and closes this tool. Both openLibrary and the click
     * listener use it.
     */
    const val TOOL_ID = "imgly_tool_video_library"

    /** Opens the library, if the licence has it and it holds clips; false leaves the choice to the system picker. */
    @JvmStatic
    fun openLibrary(stateHandler: StateHandler): Boolean {
      // Returns false when the licence lacks VIDEO_LIBRARY, or when no category is anything other
      // than a PersonalVideoClipsItem. The check none { it !is PersonalVideoClipsItem } is true
      // both for an empty list and for [personal]. For [personal, category], one non-personal item
      // exists, so the tool opens and true is returned.
      if (!stateHandler.isFeatureEnabled(Feature.VIDEO_LIBRARY)
        || stateHandler[UiConfigVideoLibrary::class].clipCategoryItems.none { it !is PersonalVideoClipsItem }) {
        return false
      }
      stateHandler[UiStateMenu::class].openTool(TOOL_ID)
      return true
    }
  }
}
