/*
 * Presents a List view whose elements come from converting each item of an underlying list with a
 * wrap function, followed by a fixed number of extra trailing items built once at construction.
 * Converted items are cached in a weak-keyed map keyed by the raw item, so repeated reads return
 * the same wrapper while that raw item stays reachable. Searching, iteration and subList all go
 * through get, so they see the same cached wrappers and extra items. Listener registration is
 * passed on to the underlying list when it is a DataSource.
 */
package timeline

import ly.img.android.pesdk.utils.DataSource
import ly.img.android.pesdk.utils.DataSourceArrayList
import java.util.WeakHashMap

/**
 * Creates a readonly wrapper for a given list.
 *
 * @param <RawType>     The type of the original list.
 * @param <WrapperType> The type of the new list.
 */
open class ReadOnlyList<RawType : Any, WrapperType>(
    list: List<RawType>,
    extraItem: ((Int) -> WrapperType)?,
    private val extraEndItemCount: Int,
    wrap: (RawType) -> WrapperType
) : List<WrapperType>, DataSource {
    /**
     * The list is stored by reference, so size and get reflect later changes made to the source
     * list.
     */
    private val rawList: List<RawType>
    val wrapper: (RawType) -> WrapperType

    /**
     * WeakHashMap matches raw items by equals and hashCode, so equal raw items share one wrapper,
     * and an entry disappears once its raw key is no longer reachable, after which a new wrapper
     * is built on the next read.
     */
    private val wrapperCache: WeakHashMap<RawType, WrapperType> = WeakHashMap()
    private val wrappedItems: MutableList<WrapperType>

    init {
        this.rawList = list
        this.wrapper = wrap
        // Extra items are created eagerly in index order; for example, with extraEndItemCount 2
        // this calls extraItem(0) and then extraItem(1).
        this.wrappedItems = if (extraItem == null) {
            ArrayList()
        } else {
            val list = ArrayList<WrapperType>(extraEndItemCount)
            for (i in 0 until extraEndItemCount) {
                list.add(extraItem.invoke(i))
            }
            list
        }

    }

    /**
     * Looks up the raw item in the cache and, on a miss, runs the wrap function and stores the
     * result before returning it.
     */
    private fun wrapItem(index: Int, objectRawItem: RawType): WrapperType {
        val cacheMap = wrapperCache
        val cache = cacheMap[objectRawItem]
        if (cache == null) {
            val item = wrapper.invoke(objectRawItem)
            wrapperCache[objectRawItem] = item
            return item
        }
        return cache
    }

    /**
     * Registration only takes effect when the underlying list is a DataSource; otherwise the call
     * does nothing.
     */
    override fun addListener(callback: DataSourceArrayList.Listener) {
        if (this.rawList is DataSource) {
            (rawList as DataSource).addListener(callback)
        }
    }

    override fun removeListener(callback: DataSourceArrayList.Listener) {
        if (this.rawList is DataSource) {
            (rawList as DataSource).removeListener(callback)
        }
    }

    /**
     * The item count, including extra items.
     */
    override val size: Int
        get() = rawList.size + extraEndItemCount

    /**
     * The search compares wrappers with equals through get, so it can create and cache a wrapper
     * for every raw item it passes.
     */
    override fun contains(element: WrapperType): Boolean {
        return indexOf(element) != -1
    }

    override fun containsAll(elements: Collection<WrapperType>): Boolean {
        for (elem in elements) {
            if (!contains(elem)) {
                return false
            }
        }
        return true
    }

    /**
     * Example: with 3 raw items and 2 extra items, indices 0 to 2 wrap raw items, and indices 3
     * and 4 read wrappedItems[0] and wrappedItems[1].
     */
    override fun get(index: Int): WrapperType {
        return if (index in 0..(rawList.size - 1)) {
            wrapItem(index, rawList[index])
        } else wrappedItems[index - rawList.size]
    }

    override fun iterator(): ListIterator<WrapperType> {
        return listIterator()
    }

    override fun indexOf(element: WrapperType): Int {
        for (i in 0 until size) {
            if (get(i) == element) {
                return i
            }
        }
        return -1
    }

    override fun isEmpty(): Boolean {
        return size < 1
    }

    override fun lastIndexOf(element: WrapperType): Int {
        for (i in size - 1 downTo 0) {
            if (get(i) == element) {
                return i
            }
        }
        return -1
    }

    override fun listIterator(): ListIterator<WrapperType> {
        return listIterator(0)
    }

    /**
     * The iterator reads size and get on each call, so it follows changes to the underlying list,
     * and reading past either end throws from get.
     */
    override fun listIterator(index: Int): ListIterator<WrapperType> {
        return object : ListIterator<WrapperType> {
            private var position: Int = index

            override fun hasNext(): Boolean {
                return size > position
            }

            override fun hasPrevious(): Boolean {
                return position > 0
            }

            override fun next(): WrapperType {
                return get(position++)
            }

            override fun nextIndex(): Int {
                return position
            }

            override fun previous(): WrapperType {
                return get(--position)
            }

            override fun previousIndex(): Int {
                return position - 1
            }
        }
    }

    /**
     * Returns a new ArrayList filled through get rather than a live view; for example, subList(1,
     * 3) copies get(1) and get(2).
     */
    override fun subList(fromIndex: Int, toIndex: Int): List<WrapperType> {
        val length = toIndex - fromIndex
        val list = ArrayList<WrapperType>(length)
        for (i in 0 until length) {
            list.add(get(fromIndex + i))
        }
        return list
    }
}
