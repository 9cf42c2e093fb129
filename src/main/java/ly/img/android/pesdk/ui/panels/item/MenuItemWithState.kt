/*
 * A ClickableItem whose id is a tool id, exposed as menuState, and which is never selectable in
 * its list. Its parcel form adds nothing to ClickableItem's.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/** Entry of the main menu: its id is the id of the tool it opens. */
open class MenuItemWithState : ClickableItem {
    /**
     * Takes a non-null tool id, so menuState is non-null for items built this way.
     */
    constructor(toolId: String, nameRes: Int, thumbnailSource: ImageSource?) : super(toolId, nameRes, thumbnailSource)

    protected constructor(parcel: Parcel) : super(parcel)

    /** The tool this item selects in the menu state. */
    val menuState: String?
        get() = id

    /**
     * Returns false for every entry, overriding ItemBase's default of true.
     */
    override val isSelectable: Boolean
        get() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MenuItemWithState> = object : Parcelable.Creator<MenuItemWithState> {
            override fun createFromParcel(parcel: Parcel) = MenuItemWithState(parcel)
            override fun newArray(size: Int): Array<MenuItemWithState?> = arrayOfNulls(size)
        }
    }
}
