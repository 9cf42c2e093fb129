/*
 * An OptionItem with nothing of its own beyond a CREATOR, so parcelled tools come back as ToolItem
 * rather than OptionItem.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/** Tool of a panel's tool list (for example an adjustment), told apart by its id. */
open class ToolItem : OptionItem {
    /**
     * The thumbnail argument must always be passed, though it may be null; OptionItem's
     * constructor makes it optional.
     */
    constructor(id: Int, name: Int, thumbnailSource: ImageSource?) : super(id, name, thumbnailSource)

    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToolItem> = object : Parcelable.Creator<ToolItem> {
            override fun createFromParcel(parcel: Parcel) = ToolItem(parcel)
            override fun newArray(size: Int): Array<ToolItem?> = arrayOfNulls(size)
        }
    }
}
