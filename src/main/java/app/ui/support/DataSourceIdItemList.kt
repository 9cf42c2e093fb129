/*
 * Adds id lookup to the data source list; findItemById is the shallow form of getById.
 */
package app.ui.support

import ly.img.android.pesdk.ui.panels.item.ClickableItem
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/** A [DataSourceArrayList] of items that can be looked up by their asset id. */
open class DataSourceIdItemList<T> : DataSourceArrayList<T> {
    constructor() : super()

    constructor(items: Collection<T>) : super(items)

    /**
     * The first item with the given id; with [deep] also the sub items of folders are searched.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmOverloads
    fun <R : T> getById(id: String?, deep: Boolean = false): R? {
        for (item in this) {
            // Only ClickableItems are matched by id; other items are passed over.
            if (item is ClickableItem && item.id == id) return item as R
            if (deep && item is FolderItem) {
                // The deep search goes one level down: a folder's own sub items are checked,
                // folders inside them are not. A folder that itself has the id wins over its
                // children.
                item.getSubItems().firstOrNull { it is ClickableItem && it.id == id }?.let { return it as R }
            }
        }
        return null
    }

    fun findItemById(id: String?): T? = getById(id)
}
