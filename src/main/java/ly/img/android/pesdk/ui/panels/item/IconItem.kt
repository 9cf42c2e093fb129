/*
 * An OptionItem drawn with the icon item layout from an id, a name resource and an icon. It adds
 * no state of its own, so parceling is left wholly to OptionItem, and CREATOR only rebuilds the
 * item through the protected Parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import uiresources.ColorPickerLayouts

open class IconItem : OptionItem {
    override val layout: Int
        get() = ColorPickerLayouts.iconItemLayout

    constructor(id: Int, name: Int, icon: ImageSource) : super(id, name, icon)

    /**
     * Required creator
     *
     * @param parcel the parcel to get teh data
     */
    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<IconItem> = object : Parcelable.Creator<IconItem> {
            override fun createFromParcel(parcel: Parcel): IconItem {
                return IconItem(parcel)
            }

            override fun newArray(size: Int): Array<IconItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
