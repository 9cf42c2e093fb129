/*
 * Holds the transform tool's settings as ImglySettings values. One value decides when the tool is
 * shown, by default only when the crop does not match, and the other is the list of crop ratio
 * items. getToolShowMode simply returns showMode for callers that use the getter form.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.ui.support.DataSourceIdItemList
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.CropItem

/**
 * The transform tool's aspects (one item per crop ratio asset, by its id) and whether the editor
 * opens the tool on start.
 */
class UiConfigAspect @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    enum class ToolShowMode {
        SHOW_TOOL_NEVER, SHOW_TOOL_ALWAYS, SHOW_TOOL_WHEN_CROP_UNMATCHED
    }

    var showMode: ToolShowMode by ImglySettings.SettingValue(
        ToolShowMode.SHOW_TOOL_WHEN_CROP_UNMATCHED, ToolShowMode::class.java, RevertStrategy.NONE, false,
        arrayOf("UiConfigAspect.TOOL_SHOW_MODE"), null, null, null, null, null
    )

    val aspectList: DataSourceIdItemList<CropItem> by ImglySettings.SettingValue(
        DataSourceIdItemList<CropItem>().apply {
            // The free crop entry comes first and is the only one given a second argument,
            // cropres.Ids.cropFree.
            add(CropItem("imgly_crop_free", cropres.Ids.cropFree))
            // Each ratio string becomes an id by prefixing it: "16_9" gives "imgly_crop_16_9". The
            // seven ratios follow the free entry in this order.
            listOf("1_1", "16_9", "9_16", "4_3", "3_4", "3_2", "2_3").forEach { add(CropItem("imgly_crop_$it")) }
        },
        DataSourceIdItemList::class.java, RevertStrategy.NONE, false,
        arrayOf("UiConfigAspect.ASPECT_LIST"), null, null, null, null, null
    )

    fun getToolShowMode() = showMode

    override fun hasChanges() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAspect> = object : Parcelable.Creator<UiConfigAspect> {
            override fun createFromParcel(source: Parcel) = UiConfigAspect(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigAspect>(size)
        }
    }
}
