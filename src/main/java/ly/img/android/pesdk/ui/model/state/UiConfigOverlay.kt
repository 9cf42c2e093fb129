/*
 * Holds the overlay panel's settings: a blend mode list and an overlay list, both empty by
 * default, so something must fill them before the panel has choices. overlayList exposes the
 * private delegate-backed list, and setOverlayList copies new items into that same object.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.ui.support.DataSourceIdItemList
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AssetItem
import ly.img.android.pesdk.ui.panels.item.g_2

/** Overlay tool settings: the overlays and the blend modes to pick from. */
class UiConfigOverlay @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * Starts empty because the builder block adds nothing; no default blend modes exist in this
     * class.
     */
    val blendModeList by DelegatedListProperty<g_2> { }
    private var overlayListValue by DelegatedProperty(DataSourceIdItemList<AssetItem>(), DataSourceIdItemList::class.java)

    val overlayList: DataSourceIdItemList<AssetItem>
        get() = overlayListValue

    /** Replaces the items inside the existing list, so anything holding the list sees them. */
    fun setOverlayList(overlayList: List<AssetItem>) {
        overlayListValue.setAll(overlayList)
    }

    override fun hasChanges() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigOverlay> = object : Parcelable.Creator<UiConfigOverlay> {
            override fun createFromParcel(source: Parcel) = UiConfigOverlay(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigOverlay>(size)
        }
    }
}
