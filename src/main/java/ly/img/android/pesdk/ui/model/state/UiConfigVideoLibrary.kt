/*
 * Holds one list of clip category items that starts empty, so the library offers no categories
 * until something fills it. CREATOR rebuilds an instance by handing a Parcel to the constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ClickableItem

/** Video library settings: the categories of video clips that can be added to a composition. */
class UiConfigVideoLibrary @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    val clipCategoryItems by DelegatedListProperty<ClickableItem> { }

    /**
     * Always reports no changes, even after categories are added.
     */
    override fun hasChanges() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigVideoLibrary> = object : Parcelable.Creator<UiConfigVideoLibrary> {
            override fun createFromParcel(source: Parcel) = UiConfigVideoLibrary(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigVideoLibrary>(size)
        }
    }
}
