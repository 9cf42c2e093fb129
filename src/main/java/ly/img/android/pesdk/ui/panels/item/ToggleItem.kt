package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import ly.img.android.pesdk.backend.decoder.ImageSource
import uiresources.ColorPickerLayouts

/**
 * Item that shows an on/off state through the view's activated flag and keeps that flag across
 * parceling.
 */
open class ToggleItem : BaseToggleItem {
    var isActivated = false

    /**
     * Shows a Single ToggleItem in the list
     *
     * @param id       A id that should be unique inside the List
     * @param name     The title shown below the Item
     * @param drawable The drawable that should be shown
     */
    constructor(
            id: Int,
            name: Int,
            drawable: Int,
            activated: Boolean = false,
            layout: Int = ColorPickerLayouts.toggleItemLayout
    ) : super(id, name, ImageSource.create(drawable), true, layout) {
        isActivated = activated
    }

    /** A toggle shown by its drawable alone. */
    constructor(id: Int, drawable: Int, activated: Boolean) : this(id, 0, drawable, activated)

    override fun onBind(item: View) {
        super.onBind(item)

        // Copies the flag to the view's activated state so state-based drawables show it on every
        // bind.
        item.isActivated = isActivated
    }

    override fun writeToParcel(desk: Parcel, flags: Int) {
        super.writeToParcel(desk, flags)
        @Suppress("ReplaceWithOr")
        desk.writeInt(if (isActivated) 1 else 0)
    }

    /**
     * Required creator
     *
     * @param parcel the parcel to get teh data
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        // Must be read after the parent's fields, in the same order writeToParcel writes them.
        isActivated = parcel.readInt() == 1
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<ToggleItem> {
            override fun createFromParcel(parcel: Parcel): ToggleItem {
                return ToggleItem(parcel)
            }

            override fun newArray(size: Int): Array<ToggleItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
