package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import uiresources.ColorPickerLayouts

/**
 * Base item that shows a thumbnail image and a title under it.
 */
open class ThumbnailItem : OptionItem {
    /**
     * Click Item with a thumbnail
     *
     * @param id      A id that should be unique inside the List
     * @param name    The title shown below the Item
     * @param thumbnailSource The thumbnail that should be shown
     */
    constructor(id: Int, name: Int, thumbnailSource: ImageSource?) : super(
            id,
            name,
            thumbnailSource
    )

    constructor(id: Int, name: Int) : super(id, name)

    /**
     * Required creator
     *
     * @param parcel the parcel to get teh data
     */
    constructor(parcel: Parcel) : super(parcel)

    override val layout: Int
        get() = ColorPickerLayouts.thumbnailItemLayout

    /**
     * A static thumbnail that subclasses such as ColorItem override when it can change.
     */
    override fun hasStaticThumbnail(): Boolean {
        return true
    }

    /**
     * Items with id 6 cannot be selected; every other id can.
     */
    override val isSelectable: Boolean
        get() = id != 6

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(desk: Parcel, flags: Int) {
        super.writeToParcel(desk, flags)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<ThumbnailItem> = object : Parcelable.Creator<ThumbnailItem> {
            override fun createFromParcel(parcel: Parcel): ThumbnailItem {
                return ThumbnailItem(parcel)
            }

            override fun newArray(size: Int): Array<ThumbnailItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
