/*
 * Holds the filters offered by the filter panel, by default FilterPresets.getCategorizedFilters().
 * The public filterList only reads the private delegate-backed filterListValue, and setFilterList
 * copies new items into that same list object rather than replacing it.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.ui.support.DataSourceIdItemList
import lut.presets.FilterPresets
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ClickableItem

/**
 * Filter panel settings: the filters and filter folders the panel and the camera offer, the
 * categorized presets by default.
 */
class UiConfigFilter @JvmOverloads constructor(source: Parcel? = null) : ImglySettings(source) {

    val filterList: DataSourceIdItemList<ClickableItem>
        get() = filterListValue

    /** Replaces the items inside the existing list, so anything holding the list sees them. */
    fun setFilterList(filterList: List<ClickableItem>) {
        this.filterList.setAll(filterList)
    }

    /**
     * Unlike the settings with event keys, this delegate passes RevertStrategy.PRIMITIVE, true and
     * an empty key array. The default list is built once, when the instance is created.
     */
    private var filterListValue: DataSourceIdItemList<ClickableItem> by ImglySettings.SettingDelegate(
        FilterPresets.getCategorizedFilters(),
        DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf<String>(), null, null, null, null, null
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFilter> = object : Parcelable.Creator<UiConfigFilter> {
            override fun createFromParcel(source: Parcel) = UiConfigFilter(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigFilter?>(size)
        }
    }
}
