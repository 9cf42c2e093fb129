/*
 * A non-selectable list item that fills empty space. Its size is given in dp and turned into
 * pixels with the display density read when the item is created. The companion builds one list
 * from several groups of items. It pads each group shorter than the longest with SpaceItems on the
 * side facing the middle, and places a WeightedSpaceItem between neighbouring groups. The dp size
 * is parceled after the OptionItem fields.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import license.AppContext as AppContext2
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder
import ly.img.android.pesdk.utils.DataSourceArrayList
import math.AngleUtils
import uiresources.ColorPickerLayouts

open class SpaceItem : OptionItem {
    private val density = AppContext2.getAppResources().displayMetrics.density

    override val layout: Int
        get() = ColorPickerLayouts.spaceItemLayout

    override fun getViewHolderClass(): Class<out PanelItemAdapter.StatefulItemViewHolder<*, *>> {
        return SpaceFillViewHolder::class.java
    }

    private var sizeInDp: Int = 1

    /**
     * SpaceItem setted to the given size Note: If no SpaceItem is given while
     * buildGroupedList there will be automaticly added SpaceItem
     *
     * @param sizeInDp the size of the space in dp
     */
    constructor(sizeInDp: Int = defaultSizeInDp) : super(-1) {
        this.sizeInDp = sizeInDp
    }

    /**
     * Returns the viewsize in px
     */
    open val size: Int
        get() = AngleUtils.roundToInt(sizeInDp * density)

    /**
     * Identity equality, so two spaces of the same size are still distinct items.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun hashCode(): Int {
        var result = sizeInDp
        result = 31 * result + density.hashCode()
        return result
    }

    override val isSelectable: Boolean
        get() = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(sizeInDp)
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        sizeInDp = parcel.readInt()
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<SpaceItem> = object : Parcelable.Creator<SpaceItem> {
            override fun createFromParcel(parcel: Parcel): SpaceItem {
                return SpaceItem(parcel)
            }

            override fun newArray(size: Int): Array<SpaceItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Mutable, and default arguments read it on each call, so a change affects later
         * constructor and buildGroupedList calls that omit the size.
         */
        @JvmField
        var defaultSizeInDp = 48

        /**
         * Clears list, then for each group computes space = sizeInDp × (longest group size − its
         * size). A group before the middle index gets that space after its items, and one after
         * the middle gets it before them. The exact middle exists only for an odd group count, and
         * it gets space / 2 on both sides. Example with sizeInDp 48 and groups of sizes 3, 1, 2:
         * middle is 1.0, group 0 gets nothing, group 1 gets 48 on each side, and group 2 gets 48
         * in front.
         */
        fun <T : ItemBase> buildGroupedList(sizeInDp: Int = defaultSizeInDp, list: DataSourceArrayList<T>, groups: List<List<T?>>) {
            var maxSize = 0
            for (itemList in groups) {
                maxSize = Math.max(maxSize, itemList.size)
            }

            val middle = (groups.size - 1) / 2.0f
            list.clear()
            for ((index, itemList) in groups.withIndex()) {
                var space = sizeInDp * (maxSize - itemList.size)
                if (space >= 1) {
                    if (index.toFloat() == middle) {
                        space = space / 2

                        list.add(SpaceItem(space) as T)
                    } else if (index > middle) {
                        if (space >= 1) {
                            list.add(SpaceItem(space) as T)
                        }
                    }
                }

                for (item in itemList) {
                    // A null entry becomes a SpaceItem of sizeInDp, and it still counts toward the
                    // group's size.
                    if (item == null) {
                        list.add(SpaceItem(sizeInDp) as T)
                        continue
                    }
                    list.add(item)
                }

                if (space >= 1) {
                    if (index.toFloat() == middle) {
                        list.add(SpaceItem(space) as T)
                    } else if (index < middle) {
                        if (space >= 1) {
                            list.add(SpaceItem(space) as T)
                        }
                    }
                }

                // Insert weighted space between the groups.
                if (index < groups.size - 1) {
                    list.add(WeightedSpaceItem(1) as T)
                }
            }
        }

    }

}
