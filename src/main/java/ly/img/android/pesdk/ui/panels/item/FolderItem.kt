/*
 * A ClickableItem that holds sub items in its own ArrayList plus an open flag, and is drawn by
 * FolderViewHolder. Both constructors build a new ArrayList from the given items. The parcel form
 * writes the list after the id. isSelected reports the open flag, so opening the folder is what
 * marks it selected.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.viewholder.FolderViewHolder

/** Item that opens into its sub items in the list; it keeps its own copy of them. */
open class FolderItem : ClickableItem {
    private val subItems: ArrayList<ItemBase>
    /**
     * Not written to parcels, so a restored folder always starts closed.
     */
    var isOpen = false

    constructor(id: String?, nameRes: Int, thumbnailSource: ImageSource?, items: List<ItemBase>) : super(id, nameRes, thumbnailSource) {
        subItems = ArrayList(items)
    }

    constructor(id: String?, name: String?, thumbnailSource: ImageSource?, items: List<ItemBase>) : super(id, name, thumbnailSource) {
        subItems = ArrayList(items)
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        subItems = ArrayList()
        // Sub items are read with ItemBase's class loader and appended to the fresh list in the
        // order writeList stored them.
        parcel.readList(subItems, ItemBase::class.java.classLoader)
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getSubItems(): List<ItemBase> = subItems

    fun getSubItemCount(): Int = subItems.size

    /**
     * Uses the items' equals. The item classes here do not override it, so for them this is a
     * reference check.
     */
    fun containsItem(item: ItemBase?): Boolean = subItems.contains(item)

    /** An open folder shows as selected. */
    fun isSelected(): Boolean = isOpen

    override fun getViewHolderClass(): Class<out PanelItemAdapter.BaseItemViewHolder<*, *>> = FolderViewHolder::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeList(subItems)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FolderItem> = object : Parcelable.Creator<FolderItem> {
            override fun createFromParcel(parcel: Parcel) = FolderItem(parcel)
            override fun newArray(size: Int): Array<FolderItem?> = arrayOfNulls(size)
        }
    }
}
