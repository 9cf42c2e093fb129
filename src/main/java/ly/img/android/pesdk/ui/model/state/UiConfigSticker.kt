/*
 * Holds the sticker panel's settings. The colour, option and quick option lists all start empty,
 * and so does the sticker category list. stickerLists exposes the private delegate-backed list;
 * setStickerLists refills that same object, and addStickerItem inserts one picked sticker into it.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.ui.support.DataSourceIdItemList
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ClickableItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.ImagePickItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.StickerItem

/** Sticker tool settings: the sticker categories, the sticker options and quick options, the tint colours. */
class UiConfigSticker @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    val colorList by DelegatedListProperty<ColorItem2> { }
    val optionList by DelegatedListProperty<OptionItem> { }
    val quickOptionList by DelegatedListProperty<OptionItem> { }
    private var stickerListsValue by DelegatedProperty(DataSourceIdItemList<ClickableItem>(), DataSourceIdItemList::class.java)

    val stickerLists: DataSourceIdItemList<ClickableItem>
        get() = stickerListsValue

    /** Replaces the items inside the existing list, so anything holding the list sees them. */
    fun setStickerLists(stickerLists: List<ClickableItem>) {
        stickerListsValue.setAll(stickerLists)
    }

    /** A sticker the user picked goes right after the image pick item. */
    fun addStickerItem(item: StickerItem) {
        // With the ImagePickItem at index 2, the sticker is inserted at 3. With no ImagePickItem,
        // indexOfFirst gives -1, so the index becomes 0 and the sticker goes first.
        stickerListsValue.add(stickerListsValue.indexOfFirst { it is ImagePickItem } + 1, item)
    }

    /**
     * Always reports no changes, even after stickers are added or the list is replaced.
     */
    override fun hasChanges() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigSticker> = object : Parcelable.Creator<UiConfigSticker> {
            override fun createFromParcel(source: Parcel) = UiConfigSticker(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigSticker>(size)
        }
    }
}
