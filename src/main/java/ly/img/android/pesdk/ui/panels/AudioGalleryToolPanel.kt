/*
 * Lets the user browse audio categories and tracks, preview a track, and apply the chosen track as
 * the video's audio overlay when the panel closes. onAttached binds one adapter to the configured
 * audio track lists and listens for inserts into them. This panel handles clicks from both
 * adapters: a category click fills the track list, and a track click starts or stops a preview
 * through its own AudioSourcePlayer. uiStateAudio holds the selected category and audio between
 * these steps. On detach without reverting, AudioCacheTask caches the chosen asset on a worker
 * thread and then sets the overlay on the main thread.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView

import resources.ResourceIds
import app.resources.ResourceLayouts

import asset.AudioItem

import license.Feature

import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.panels.item.ClickableItem
import ly.img.android.pesdk.ui.panels.item.ItemGroup
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.AudioSourcePCMData
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ThreadUtils
import app.ui.support.VisibilityAnimatorListener

import uiresources.UiResourceIds

open class AudioGalleryToolPanel @Keep constructor(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler), PanelItemAdapter.OnItemClickListener<ClickableItem>, DataSourceArrayList.Listener {

    /**
     * Nullable because the layout may have no expandView; the show animator then animates
     * audioListView in its place.
     */
    private var draggableView: DraggableExpandView? = null
    private lateinit var audioListView: RecyclerView
    private lateinit var categoryListView: RecyclerView
    private lateinit var categoryListAdapter: PanelItemAdapter
    private lateinit var audioListAdapter: PanelItemAdapter
    /**
     * The last previewed track, kept apart from uiStateAudio.selectedAudio so a second click on
     * the same item can be detected and turn the preview off.
     */
    private var selectedItem: ClickableItem? = null

    override fun getHistorySettings(): Array<Class<out Settings<*>>>? =
        arrayOf()

    private val uiConfigAudio: UiConfigAudio = stateHandler[UiConfigAudio::class]
    private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val uiStateAudio: UiStateAudio = stateHandler[UiStateAudio::class]
    private val audioOverlaySettings: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]
    /**
     * Plays only previews inside this panel; its source is cleared and it is stopped in
     * onBeforeDetach.
     */
    private val audioSourcePlayer: AudioSourcePlayer

    override fun isCancelable(): Boolean =
        true


    override fun getLayoutResource(): Int =
        layoutResId

    init {
        audioSourcePlayer = AudioSourcePlayer(stateHandler)
    }

    final override fun feature(): Feature = Feature.AUDIO

    override fun onItemChanged(data: List<*>, first: Int) {

    }

    /**
     * After 100 ms, re-clicks and reselects the category only when the added index equals the
     * stored one, so the track list shows that category again; e.g. selectedCategory 2 and an add
     * at index 2 triggers it.
     */
    override fun onItemAdded(data: List<*>, index: Int) {
        audioListView.postDelayed({
            if (uiStateAudio.selectedCategory == index) {
                categoryListAdapter.clickPosition(index)
                categoryListAdapter.selectPosition(index)
            }
        }, 100)
    }

    /**
     * end is exclusive: with start 1 and end 3, a stored selectedCategory of 1 or 2 is restored,
     * but 3 is not.
     */
    override fun onItemRangeInserted(data: List<*>, start: Int, end: Int) {
        audioListView.postDelayed({
            val selectedPos = uiStateAudio.selectedCategory
            // Delayed by 100 ms so the category adapter has applied the insert first. Only a
            // selected category inside the inserted range is clicked and selected again.
            if (start <= selectedPos && selectedPos < end) {
                categoryListAdapter.clickPosition(uiStateAudio.selectedCategory)
                categoryListAdapter.selectPosition(uiStateAudio.selectedCategory)
            }
        }, 100)
    }

    /**
     * Sets the view fields that onAttached and both animators later read.
     */
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        draggableView = view.findViewById(ResourceIds.expandView)
        audioListView = view.findViewById(ResourceIds.songList)
        categoryListView = view.findViewById(UiResourceIds.optionList)
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val audioTrackLists = uiConfigAudio.audioTrackLists
        // Paired with removeListener in onDetached, so insert callbacks stop once the panel is
        // gone.
        audioTrackLists.addListener(this)

        categoryListAdapter = PanelItemAdapter()
        categoryListAdapter.setItems(audioTrackLists)
        categoryListAdapter.setItemClickListener(this)
        categoryListView.adapter = categoryListAdapter

        audioListAdapter = PanelItemAdapter()
        audioListAdapter.setItemClickListener(this)
        audioListView.adapter = audioListAdapter

        // The first ItemGroup is clicked and selected so a category's tracks show on opening. The
        // stored track selection is restored in a posted runnable, which runs after the current
        // work on the UI thread.
        val item = categoryListAdapter.items.firstOrNull { it is ItemGroup }

        if (item != null) {
            categoryListAdapter.onItemClicked(item)
            categoryListAdapter.selectItem(item)
            categoryListView.post(Runnable {
                audioListAdapter.selectItem(uiStateAudio.selectedAudio)
            })
        }
    }

    /**
     * The preview is always silenced. Only when changes are kept is the selected audio resolved to
     * an asset and handed to AudioCacheTask. If that lookup returns null, no overlay is applied,
     * but selectedAudio is still cleared.
     */
    override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
        audioSourcePlayer.setAudioSource(null)
        audioSourcePlayer.stop()

        if (!revertChanges) {
            val selectedAudio = uiStateAudio.selectedAudio
            val audioItem = selectedAudio?.getAsset(assetConfig.getAssetList(AudioItem::class.java))
            // Reset selected Audio
            uiStateAudio.selectedAudio = null
            if (audioItem != null) {
                Thread(AudioCacheTask(audioItem, this@AudioGalleryToolPanel)).start()
            }
        }
        return super.onBeforeDetach(panelView, revertChanges)
    }

    override fun onDetached() {
        uiConfigAudio.audioTrackLists.removeListener(this)
    }

    /**
     * Handles clicks from both lists. Other item types are ignored.
     */
    override fun onItemClick(item: ClickableItem?) {
        if (item is ItemGroup) {
            val position = categoryListAdapter.getPositionOf(item)
            // Stored so onItemAdded and onItemRangeInserted can reselect this category after the
            // lists change.
            uiStateAudio.selectedCategory = position
            audioListView.scrollToPosition(0)
            audioListAdapter.setItems(item.itemList)
            draggableView?.post { draggableView?.open() }
        } else if (item is AudioTrackItem) {
            // A second click on the same track clears the list selection, the player source and
            // selectedAudio, so nothing is applied on detach.
            if (selectedItem == item) {
                audioListView.post(Runnable {
                    audioListAdapter.selectItem(null as ClickableItem?)
                })
                selectedItem = null
                audioSourcePlayer.setAudioSource(null)
                uiStateAudio.selectedAudio = null
            } else {
                selectedItem = item
                // Set while a track is chosen. AudioCacheTask sets it back to false after applying
                // the overlay.
                trimSettings.isTrimmable = true
                uiStateAudio.selectedAudio = item
                val audioItem = item.getAsset(assetConfig.getAssetList(AudioItem::class.java))
                // dataSource2 is null when the asset or its source is missing, and that null is
                // passed to the player before play().
                val dataSource2 = audioItem?.audioSource?.let { AudioSourcePCMData(it) }
                audioSourcePlayer.setAudioSource(dataSource2)
                audioSourcePlayer.play()
            }
        }
    }

    override fun onItemRemove(data: List<*>, index: Int) {

    }

    override fun onItemRemoved(data: List<*>, index: Int) {

    }

    override fun onItemRangeRemove(data: List<*>, first: Int, second: Int) {

    }

    override fun onItemRangeRemoved(data: List<*>, from: Int, toPos: Int) {

    }

    override fun onListChanged(data: List<*>) {

    }

    /**
     * Over 300 ms, the category list slides up from its own height, and the track area slides up
     * from half its height, while both fade in.
     */
    override fun createShowAnimator(panelView: View): Animator? {
        val animatorSet = AnimatorSet()

        val draggableOrList = draggableView ?: audioListView

        animatorSet.playTogether(
            ObjectAnimator.ofFloat(categoryListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(categoryListView, "translationY", categoryListView.height.toFloat(), 0f),

            ObjectAnimator.ofFloat(draggableOrList, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(draggableOrList, "translationY", draggableOrList.height / 2f, 0f)
        )
        animatorSet.addListener(VisibilityAnimatorListener(categoryListView, draggableOrList))
        animatorSet.duration = 300
        return animatorSet
    }

    /**
     * Fades the whole panel out and moves it down by the track list's height over 300 ms.
     */
    override fun createExitAnimator(panelView: View): Animator? {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, audioListView.height.toFloat())
        )
        animatorSet.addListener(VisibilityAnimatorListener(panelView))
        animatorSet.duration = 300
        return animatorSet
    }

    /**
     * Runs on the thread started in onBeforeDetach and keeps the panel only to reach its state
     * objects.
     */
    class AudioCacheTask internal constructor(private val audioItem: AudioItem, private val panel: AudioGalleryToolPanel) : Runnable {

        override fun run() {
            // Force to cache audio
            audioItem.audioSource.cacheUriIfNeeded(panel.stateHandler)
            // Read after caching finishes. It records whether the video was playing, so playback
            // is restarted on the main thread only in that case.
            val isPlaying = panel.videoState.isPlaying
            if (isPlaying) {
                panel.videoState.stopPlayback()
            }

            // The overlay and playback changes go to the main thread. Only the caching above runs
            // on the worker thread.
            ThreadUtils.runOnMainThread {
                panel.audioOverlaySettings.audioOverlay = audioItem

                // Without an overlay the menu returns to its first category; otherwise the
                // video restarts from time zero.
                if (panel.audioOverlaySettings.audioOverlay == null) {
                    panel.uiStateMenu.reset()
                } else {
                    panel.videoState.seekTimeInNano = 0
                    if (isPlaying) {
                        panel.videoState.startPlayback()
                    }
                }
                // Cleared in both branches once the overlay has been set.
                panel.trimSettings.isTrimmable = false
            }
        }
    }

    companion object {
        private val layoutResId = ResourceLayouts.audioGalleryPanel
    }
}
