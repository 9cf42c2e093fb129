/*
 * Keeps a provider list and a filter. Each setter stores its value and calls refresh, which
 * replaces the contents with the provider items that pass, so an empty provider gives an empty
 * list.
 */
package support

import ly.img.android.pesdk.utils.DataSourceArrayList

/** The items of a provider list that pass a filter; [refresh] applies the filter again. */
open class OptionItemList<T> : DataSourceArrayList<T>() {
    private var itemsProvider: List<T> = emptyList()
    private var itemFilter: (T) -> Boolean = { true }

    fun setItemsProvider(provider: List<T>) {
        itemsProvider = provider
        refresh()
    }

    fun setItemFilter(filter: (T) -> Boolean) {
        itemFilter = filter
        refresh()
    }

    fun refresh() {
        setAll(itemsProvider.filter(itemFilter))
    }
}
