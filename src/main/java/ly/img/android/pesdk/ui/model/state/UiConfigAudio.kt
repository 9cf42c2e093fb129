/*
 * Holds audio panel UI settings as ImglySettings delegated properties: a grouped quick option list
 * and an audio track list looked up by id. The track list starts empty and is read through
 * audioTrackLists. hasChanges returns false whatever the lists hold, and isAllowed defers to
 * isConfigEnabled(Feature.AUDIO). CREATOR rebuilds an instance from a Parcel through the same
 * constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import app.ui.support.DataSourceIdItemList

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem
import ly.img.android.pesdk.ui.panels.item.ClickableItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem

import license.Feature

import resources.ButtonIcons
import resources.TitleIds

open class UiConfigAudio @JvmOverloads constructor(_parcel: Parcel? = null) : ImglySettings(_parcel) {

    /**
     * Quick options
     */
    var quickOptionList by DelegatedListProperty<OptionItem> {
        // Fills the property's own list (this) from three groups: the delete icon with id 1, the
        // play/pause toggle with id 0, and an empty group.
        SpaceItem.buildGroupedList(list = this, groups = listOf(
                listOf(IconItem(1, TitleIds.titleAudioOption, ImageSource.create(ButtonIcons.iconDelete))),
                listOf(BaseToggleItem(0, TitleIds.titleAudioOption, ImageSource.create(ButtonIcons.iconPlayPauseOption))),
                emptyList()
        ))
    }

    /**
     * Audio track list items.
     */
    private var audioTrackListsValue by DelegatedIdItemListProperty<ClickableItem> { }

    /** A list setting of items looked up by id, filled by [init], kept as a [DataSourceIdItemList]. */
    @Suppress("FunctionName")
    private fun <T> DelegatedIdItemListProperty(init: DataSourceIdItemList<T>.() -> Unit) =
        DelegatedProperty(DataSourceIdItemList<T>().apply(init), DataSourceIdItemList::class.java)

    /**
     * Returns the stored list instance itself, so callers can change its contents even though the
     * property cannot be reassigned from outside.
     */
    val audioTrackLists: DataSourceIdItemList<ClickableItem>
        get() = audioTrackListsValue

    override fun hasChanges() = false

    /**
     * Final, so subclasses cannot change how the audio panel is gated.
     */
    final override fun isAllowed() = isConfigEnabled(Feature.AUDIO)

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAudio> = object : Parcelable.Creator<UiConfigAudio> {
            override fun createFromParcel(source: Parcel) = UiConfigAudio(source)

            override fun newArray(size: Int) = arrayOfNulls<UiConfigAudio>(size)
        }
    }
}
