/*
 * An OptionItem that adds a checked flag, a fixed selectability and a layout resource. All three
 * are parcelled after the OptionItem fields. onBind mirrors the flag onto the view's activated
 * state, so the flag must be set before binding for the view to show it.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import ly.img.android.pesdk.backend.decoder.ImageSource
import uiresources.ColorPickerLayouts

/** Option that is on or off; the bound view shows it as activated. */
open class BaseToggleItem : OptionItem {
    var isChecked = false
    /**
     * Fixed at construction and returned by isSelectable. It defaults to false, unlike ItemBase,
     * whose items are always selectable.
     */
    private val selectable: Boolean
    private val layoutRes: Int

    @JvmOverloads
    constructor(
        id: Int,
        name: Int,
        thumbnailSource: ImageSource?,
        selectable: Boolean = false,
        layout: Int = ColorPickerLayouts.toggleItemLayout
    ) : super(id, name, thumbnailSource) {
        this.selectable = selectable
        this.layoutRes = layout
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // The read order must match writeToParcel: checked, selectable, then layout, each after
        // the OptionItem fields. Booleans travel as 1 or 0, and swapping any two reads shifts
        // every later value.
        isChecked = parcel.readInt() == 1
        selectable = parcel.readInt() == 1
        layoutRes = parcel.readInt()
    }

    /** The name the option panels use for [isChecked]. */
    fun setEnabled(enabled: Boolean) {
        isChecked = enabled
    }

    override val layout: Int
        get() = layoutRes

    override val isSelectable: Boolean
        get() = selectable

    override fun onBind(view: View) {
        super.onBind(view)
        // Runs after the base bind, so the activated state is set last on the view.
        view.isActivated = isChecked
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(if (isChecked) 1 else 0)
        dest.writeInt(if (selectable) 1 else 0)
        dest.writeInt(layoutRes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseToggleItem> = object : Parcelable.Creator<BaseToggleItem> {
            override fun createFromParcel(parcel: Parcel) = BaseToggleItem(parcel)
            override fun newArray(size: Int): Array<BaseToggleItem?> = arrayOfNulls(size)
        }
    }
}
