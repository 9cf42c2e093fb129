/*
 * An ItemBase keyed by an int id, which is parcelled after the base fields. It is drawn with the
 * option layout from commonres.Layouts. BaseToggleItem, FocusItem and ToolItem build on this id.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/** Item of an option list, told apart by its numeric id. */
open class OptionItem : ItemBase {
    val id: Int

    /**
     * The cast selects ItemBase's String constructor, so the item has no name and no thumbnail.
     */
    constructor(id: Int) : super(null as String?) {
        this.id = id
    }

    @JvmOverloads
    constructor(id: Int, name: Int, thumbnailSource: ImageSource? = null) : super(name, thumbnailSource) {
        this.id = id
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        id = parcel.readInt()
    }

    /** The id under the names its callers use. */
    val optionId: Int
        get() = id
    val type: Int
        get() = id

    override val layout: Int
        get() = commonres.Layouts.option

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the base fields, the order the parcel constructor reads them.
        dest.writeInt(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OptionItem> = object : Parcelable.Creator<OptionItem> {
            override fun createFromParcel(parcel: Parcel) = OptionItem(parcel)
            override fun newArray(size: Int): Array<OptionItem?> = arrayOfNulls(size)
        }
    }
}
