package ly.img.android.pesdk.ui.widgets

import android.os.Parcel
import android.os.Parcelable
import uiresources.ColorPickerLayouts
import ly.img.android.pesdk.ui.panels.item.ItemBase

class PageTitle(name: String) : ItemBase(name) {

    override fun getLayout(): Int = ColorPickerLayouts.colorpicker_color_page_title

    override fun isSelectable(): Boolean = true

    /**
     * Equality and hash use only the name, so titles with equal names are equal.
     */
    override fun equals(other: Any?): Boolean = name == ((other as? PageTitle)?.name)

    override fun hashCode(): Int = name?.hashCode() ?: 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<PageTitle> {
        override fun createFromParcel(parcel: Parcel): PageTitle {
            // A null string read back becomes an empty name, so the name is never null after a
            // round trip.
            return PageTitle(parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<PageTitle?> {
            return arrayOfNulls(size)
        }
    }

}
