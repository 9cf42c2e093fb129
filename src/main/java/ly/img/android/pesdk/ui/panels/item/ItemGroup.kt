/*
 * A clickable entry that groups a list of audio track items under an id, a name and a preview
 * image. Its layout depends on which constructor was used, so the layout is kept as a field. It is
 * written to the Parcel after the super fields and the item list, and the Parcel constructor reads
 * them back in that same order. Equality rests on the id and the item list.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import asset.MediaItem
import registry.AssetRegistry
import app.resources.ResourceIds
import app.resources.ResourceLayouts
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.DataSourceArrayList

open class ItemGroup : ClickableItem {
    private val items: DataSourceArrayList<AudioTrackItem>
    final override val layout: Int

    constructor(id: String, name: String, previewSource: ImageSource?, data: List<AudioTrackItem>) : super(
            id,
            name,
            previewSource
    ) {
        items = DataSourceArrayList<AudioTrackItem>()
        items.setAll(data)
        layout = ResourceLayouts.itemGroupLayout
    }

    /**
     * Without a preview source, uses the default group icon and the default group layout.
     */
    constructor(id: String, name: String, data: List<AudioTrackItem>) : super(
            id,
            name,
            ImageSource.create(ResourceIds.itemGroupDefaultIcon)
    ) {
        items = DataSourceArrayList<AudioTrackItem>()
        items.setAll(data)
        layout = ResourceLayouts.itemGroupDefaultLayout
    }

    /**
     * Required creator
     *
     * @param parcel the parcel to get teh data
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        // readList fills the new list, using AudioTrackItem's class loader to rebuild its
        // elements.
        items = DataSourceArrayList<AudioTrackItem>().also { parcel.readList(it, AudioTrackItem::class.java.classLoader) }
        layout = parcel.readInt()
    }

    override fun <T : MediaItem?> getData(configMap: AssetRegistry<T>): T {
        return super.getData(configMap)
    }

    /**
     * Returns the internal list itself, so changes made through it change this group.
     */
    val itemList: ArrayList<AudioTrackItem>
        get() = items

    override fun describeContents(): Int {
        return 0
    }

    override val isSelectable: Boolean
        get() = true

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeList(items)
        dest.writeInt(layout)
    }

    override fun equals(obj: Any?): Boolean {
        if (obj is ItemGroup) {
            val o = obj
            if (id == o.id && items == o.items) {
                return true
            }
        }
        return false
    }

    /**
     * Hashes only the items; equal groups share equal items, so this stays consistent with equals.
     */
    override fun hashCode(): Int {
        return items.hashCode()
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<ItemGroup?> = object : Parcelable.Creator<ItemGroup?> {
            override fun createFromParcel(parcel: Parcel): ItemGroup? {
                return ItemGroup(parcel)
            }

            override fun newArray(size: Int): Array<ItemGroup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
