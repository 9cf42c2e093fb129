/*
 * A space item whose pixel size is a share of some amount: numerator × weight / denominator, with
 * integer division. The ratio is set through setRatio and the weight comes from the constructor.
 * Until setRatio is called the ratio is 0/1, so size is 0. reset returns the weight to 1 and the
 * ratio to 0/1.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder
import uiresources.ColorPickerLayouts

class WeightedSpaceItem : SpaceItem {
    private var denominator = 1
    private var numerator = 0

    var weight = 1
        private set

    /**
     * SpaceItem with a seted SpaceItem Requires a group with at least item
     *
     * @param weight the weight relative group on the panel
     */
    constructor(weight: Int) : super(-1) {
        // The -1 passed to SpaceItem never reaches size here, because size is overridden below.
        this.weight = weight
    }

    /**
     * Required creator
     *
     * @param parcel the parcel to get teh data
     */
    protected constructor(parcel: Parcel) : super(parcel)

    fun reset() {
        weight = 1
        denominator = weight
        numerator = 0
    }

    fun setRatio(numerator: Int, denominator: Int) {
        this.numerator = numerator
        this.denominator = denominator
    }

    /**
     * Example: setRatio(100, 3) with weight 2 gives 200 / 3 = 66. The denominator must not be 0,
     * or the division throws.
     */
    override val size: Int
        get() = numerator * weight / denominator

    override val layout: Int
        get() = ColorPickerLayouts.spaceItemLayout

    override fun getViewHolderClass(): Class<out PanelItemAdapter.StatefulItemViewHolder<*, *>> {
        return SpaceFillViewHolder::class.java
    }

    /**
     * Identity equality, as in SpaceItem.
     */
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + weight
        result = 31 * result + denominator
        result = 31 * result + numerator
        return result
    }

    override val isSelectable: Boolean
        get() = false

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<WeightedSpaceItem> = object : Parcelable.Creator<WeightedSpaceItem> {
            override fun createFromParcel(parcel: Parcel): WeightedSpaceItem {
                return WeightedSpaceItem(parcel)
            }

            override fun newArray(size: Int): Array<WeightedSpaceItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
