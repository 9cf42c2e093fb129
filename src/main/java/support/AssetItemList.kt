/*
 * Keeps a source list and a filter. Each setter stores its value and calls refresh, which replaces
 * all items with the source items that pass. The default filter keeps every item.
 */
package support

import app.ui.support.DataSourceIdItemList

/** The items of a source list that pass a filter, found by their id; [refresh] applies the filter again. */
open class AssetItemList<T> : DataSourceIdItemList<T>() {
    private var source: List<T> = emptyList()
    private var itemFilter: (T) -> Boolean = { true }

    fun setSource(source: List<T>) {
        this.source = source
        refresh()
    }

    fun setItemFilter(filter: (T) -> Boolean) {
        itemFilter = filter
        refresh()
    }

    fun refresh() {
        setAll(source.filter(itemFilter))
    }
}
