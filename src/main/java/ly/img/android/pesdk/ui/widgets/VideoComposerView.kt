/*
 * Shows the video composition's clips as a horizontal, reorderable list, optionally followed by an
 * add item that opens a video picker. Once a state handler is attached, the list is built from the
 * composition's part list and wrapped in a PanelItemAdapter whose click listener either opens the
 * picker or selects a clip and opens the trim tool. An ItemTouchHelper lets the user drag clips:
 * the adapter is reordered live in onMove, and the new position is written to the composition
 * settings only in clearView, when the drag ends. Picked videos are resolved and filtered in
 * handleMediaPickResult, then added to the settings on the main thread. On detach, the touch
 * helper and the click listener are released.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import composition.VideoPart
import composition.VideoPartData
import timeline.ReadOnlyList as VideoPartItemList
import license.AppContext
import license.LicenseStrings
import license.MediaType
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.EditorUiContext
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel
import ly.img.android.pesdk.ui.panels.item.ItemBase
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.ReleasableLazy
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.UriUtils
import resources.R

open class VideoComposerView @Keep @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : HorizontalListView(context, attrs, defStyleAttr) {

  /**
   * Each state model is fetched lazily on first use, so stateHandler must already be attached by
   * then. The getter beside it casts the cached value to the concrete type.
   */
  private val menuStateLazy by lazy { stateHandler.getStateModel(UiStateMenu::class.java) }
  private val menuState: UiStateMenu get() = menuStateLazy as UiStateMenu
  private val videoStateLazy by lazy { stateHandler.getStateModel(VideoState::class.java) }
  private val videoState: VideoState get() = videoStateLazy as VideoState
  private val compositionSettingsLazy by lazy {
    stateHandler.getStateModel(VideoCompositionSettings::class.java)
  }
  private val videoCompositionSettings: VideoCompositionSettings
    get() = compositionSettingsLazy as VideoCompositionSettings

  private var adapter = PanelItemAdapter()
  /**
   * Built and attached to this view on first access. Because it is releasable, it can be dropped
   * on detach and rebuilt on a later attach.
   */
  private val itemTouchHelper = ReleasableLazy {
    ItemTouchHelper(TouchCallback()).also { it.attachToRecyclerView(this) }
  }

  /**
   * Add new Videos
   */
  private fun handleMediaPickResult(resultCode: Int, intent: Intent?) {
    // A null intent returns before the result code is checked, so nothing is added and no message
    // is shown.
    if (intent == null) {
      return
    }

    if (resultCode == Activity.RESULT_OK) {
      val videoParts = ArrayList<VideoPartData>()
      val clipData = intent.clipData

      // With multiple selection, the picker returns a ClipData. Any entry that cannot be resolved,
      // or is not a video, is skipped without a message. Only the single-result path below reports
      // an invalid pick.
      if (clipData != null) {
        val itemCount = clipData.itemCount
        var i = 0
        if (itemCount > 0) {
          do {
            val act = clipData.getItemAt(i++)
            val uri = act.uri?.let { UriUtils.resolve(stateHandler, it) }
            if (uri != null && MediaType.getType(uri) == MediaType.VIDEO) {
              videoParts.add(VideoPartData(uri))
            }
          } while (i < itemCount)
        }
      } else {
        val uri = intent.data?.let { UriUtils.resolve(stateHandler, it) }
        if (uri == null || MediaType.getType(uri) != MediaType.VIDEO) {
          Toast.makeText(AppContext.getAppContext(), LicenseStrings.ERROR_INVALID_VIDEO, Toast.LENGTH_LONG).show()
        } else {
          videoParts.add(VideoPartData(uri))
        }
      }

      // The state change and the adapter update are posted to the main thread, so this method can
      // be reached from any thread.
      ThreadUtils.runOnMainThread {
        for (p in videoParts) {
          videoCompositionSettings.addVideoPart(p)
        }
        adapter.clearAll()
        adapter.notifyDataSetChanged()
      }
    }
  }

  private fun refreshVideoList(isDraggableAddVideoSetting: Boolean) {
    val video = videoCompositionSettings.partList
    // Passes the part list, an optional factory for the add item, an extra count of 1 or 0, and
    // VideoItem as the wrapper for each part. The add item and the count are used only when adding
    // clips is allowed.
    setListAdapter(VideoPartItemList(video, if (isDraggableAddVideoSetting) {
      { VideoAddItem() }
    } else null, if (isDraggableAddVideoSetting) 1 else 0, ::VideoItem))
    // ItemTouchHelper returns early when it is attached to the same RecyclerView again, so
    // attaching on every refresh is harmless.
    itemTouchHelper.value.attachToRecyclerView(this)
    itemAnimator = DefaultItemAnimator()
  }

  private fun onItemClicked(it: AdapterItem) {
    when (it) {
      is VideoAddItem -> openMediaPicker()
      is VideoItem -> {
        // Selects this clip as the current video before the trim tool opens, so the tool works on
        // the clip that was tapped.
        videoState.video = it.video
        menuState.openTool("imgly_tool_composition_trim")
      }
    }
  }

  private fun setListAdapter(list: List<AdapterItem>) {
    // A fresh adapter is created on every refresh, which is why the click listener must be set
    // again each time.
    adapter = PanelItemAdapter()
    adapter.setItems(list)
    setAdapter(adapter)
    adapter.setItemClickListener { onItemClicked(it) }
  }

  override fun onStateHandlerAttached(stateHandler: StateHandler?) {
    super.onStateHandlerAttached(stateHandler)
    // The double-bang throws if the view is attached with a null handler.
    val isDraggableAddVideoSetting =
      stateHandler!!.getState(UiConfigComposition::class).allowAddVideoClips

    // Posting defers building the list until after the current message on the view's queue.
    post {
      refreshVideoList(isDraggableAddVideoSetting)
    }
  }

  override fun onStateHandlerDetached(stateHandler: StateHandler?) {
    super.onStateHandlerDetached(stateHandler)
    // Detaches the helper from this RecyclerView before it is released, so no touch callbacks
    // reach a detached view.
    itemTouchHelper.release { it.attachToRecyclerView(null) }
    adapter.setItemClickListener(null)
  }


  @SuppressLint("NotifyDataSetChanged")
  protected fun openMediaPicker() {
    // The library tool panel is tried first. The system picker for one or more videos is used only
    // when that panel cannot be opened.
    if (!tryToOpenLibrary()) {
      // The cast throws if this view is not hosted in an EditorUiContext.
      val context = context as EditorUiContext
      val pesdkActivity = context.editorActivity
      val videoPickerIntent = Intent(Intent.ACTION_PICK)
      videoPickerIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
      videoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
      videoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
      try {
        pesdkActivity.startForResult(videoPickerIntent) { resultCode, data ->
          handleMediaPickResult(resultCode, data)
        }
      } catch (e: ActivityNotFoundException) {
        Toast.makeText(AppContext.getAppContext(), LicenseStrings.ERROR_NO_PICKER, Toast.LENGTH_LONG).show()
      }
    }
  }

  override fun onDragEvent(event: DragEvent): Boolean {
    return super.onDragEvent(event)
  }

  fun tryToOpenLibrary(): Boolean {
    try {
      // A NoClassDefFoundError means the library panel class is not on the classpath at runtime.
      // It is mapped to false, so the caller falls back to the system picker.
      return VideoLibraryToolPanel.openLibrary(stateHandler)
    } catch (e: NoClassDefFoundError) {
      return false
    }
  }

  @Keep
  inner class TouchCallback : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END,
    0
  ) {

    /**
     * The last target seen in onMove. It is non-null only if the current drag actually moved an
     * item, and clearView uses it to decide whether to commit.
     */
    private var latestTarget: RecyclerView.ViewHolder? = null

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
      val fromPosition = source.adapterPosition
      val toPosition = target.adapterPosition
      // The final adapter position is treated as the add item. For example, with 3 clips plus the
      // add item, itemCount is 4 and lastPos is 2, so positions 0 to 2 can be moved and position 3
      // is rejected.
      val lastPos = adapter.itemCount - 2

      if (fromPosition > lastPos || toPosition > lastPos) {
        cancelLongPress()
        return false
      }

      val vhSource = unwrapViewHolder(source) as? VideoItemViewHolder
      val vhTarget = unwrapViewHolder(target) as? VideoItemViewHolder
      if (vhSource == null || vhTarget == null) {
        cancelLongPress()
        return false
      }
      latestTarget = target
      // Only the adapter is reordered while dragging. The composition settings are left unchanged
      // until clearView.
      adapter.moveItem(fromPosition, toPosition)
      return true
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
      super.clearView(recyclerView, viewHolder)
      val latest = latestTarget ?: return

      // After the live moves in onMove, the dragged holder's adapter position is the position
      // where it was dropped, and that becomes the part's new index.
      val targetPosition = viewHolder.adapterPosition
      if (targetPosition <= adapter.itemCount - 2) { //Not the ADD-Button
        val vhSource = unwrapViewHolder(viewHolder) as? VideoItemViewHolder
        val vhTarget = unwrapViewHolder(latest) as? VideoItemViewHolder
        if (vhSource != null && vhTarget != null) {
          // The part is moved inside the settings' read block, and the adapter is fully refreshed
          // from the updated list afterwards.
          videoCompositionSettings.read {
            val parts = videoCompositionSettings.partList
            val source = vhSource.data
            if (source != null) {
              videoCompositionSettings.movePart(source.video, targetPosition)
              adapter.notifyDataSetChanged()
            }
          }
        }
      }
      // Cleared so the next drag starts without a stale target.
      latestTarget = null
    }

    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
      // allow moving only of videos - not the video add button
      if (viewHolder.adapterPosition > adapter.itemCount - 2) {
        return 0
      } else {
        return super.getDragDirs(recyclerView, viewHolder)
      }
    }

    override fun interpolateOutOfBoundsScroll(recyclerView: RecyclerView, viewSize: Int, viewSizeOutOfBounds: Int, totalSize: Int, msSinceStartScroll: Long): Int {
      // Scrolls a fixed tenth of the overflow per step, regardless of elapsed time. For example, a
      // view 50 px out of bounds scrolls 5 px per step.
      return viewSizeOutOfBounds / 10
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    fun startDrag(viewHolder: RecyclerView.ViewHolder) {
      latestTarget = null
    }
  }

  @Keep
  class VideoItemViewHolder(view: View) : DefaultViewHolder(view) {
    /**
     * Set on each bind. It stays null when the bound item is not a VideoItem, such as the add
     * item.
     */
    var data: VideoItem? = null

    override fun bindData(item: ItemBase?) {
      super.bindData(item)
      data = item as? VideoItem
    }
  }

  @Keep
  class VideoAddItem : ItemBase("Video1") {
    override val isSelectable: Boolean get() = false
    override val layout: Int get() = R.layout.video_add_item
    override fun getViewHolderClass(): Class<VideoItemViewHolder> = VideoItemViewHolder::class.java

    /**
     * Any two VideoAddItem instances are equal, and the constant hashCode matches that rule.
     */
    override fun equals(other: Any?): Boolean {
      return VideoAddItem::class == other?.let { it::class }
    }

    override fun hashCode(): Int {
      return 0
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<VideoAddItem> = object : Parcelable.Creator<VideoAddItem> {
        override fun createFromParcel(source: Parcel): VideoAddItem = VideoAddItem()

        override fun newArray(size: Int): Array<VideoAddItem?> = arrayOfNulls(size)
      }
    }
  }

  @Keep
  class VideoItem(val video: VideoPart) : ItemBase(null, video.source.getThumbnailImageSource()) {
    override val isSelectable: Boolean get() = true

    override val layout: Int get() = R.layout.video_item
    override fun getViewHolderClass(): Class<VideoItemViewHolder> = VideoItemViewHolder::class.java

    override fun equals(other: Any?): Boolean {
      // Two clips are treated as the same item when their video sources are equal.
      return video.source == (other as? VideoItem)?.video?.source
    }

    override fun hashCode(): Int {
      return video.hashCode()
    }

    override fun toString(): String {
      // Falls back to "unknown" when the item has no name, as with the null name passed in the
      // constructor above.
      return name ?: "unknown"
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<VideoItem> = object : Parcelable.Creator<VideoItem> {

        override fun createFromParcel(source: Parcel): VideoItem {
          throw NotImplementedError()
        }

        override fun newArray(size: Int): Array<VideoItem?> = arrayOfNulls(size)
      }
    }
  }
}
