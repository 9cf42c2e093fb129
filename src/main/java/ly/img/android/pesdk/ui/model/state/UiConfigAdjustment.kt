/*
 * Holds the adjustment panel's settings as ImglySettings values. There is an ordered list of tool
 * items, each pairing an integer id with its label string, and a list of two quick options.
 * CREATOR hands a Parcel to the constructor, which passes it on to ImglySettings; a new instance
 * starts from the defaults written here.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import com.ralnoto.veve.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.ButtonIcons

/**
 * The adjustment tool's tools, by the ids the tool panel handles (14 resets all), and its quick
 * options (undo, redo).
 */
class UiConfigAdjustment @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Menu order is the order of the add calls, and the ids are not sequential. Position and id
     * differ: the reset item, id 14, sits at position 0, and brightness, id 7, at position 1.
     */
    val mainTools: DataSourceArrayList<ToolItem> by ImglySettings.SettingValue(
        DataSourceArrayList<ToolItem>().apply {
            add(ToolItem(14, R.string.imgly_adjustment_reset, null))
            add(ToolItem(7, R.string.imgly_adjustment_brightness, null))
            add(ToolItem(5, R.string.imgly_adjustment_contrast, null))
            add(ToolItem(6, R.string.imgly_adjustment_saturation, null))
            add(ToolItem(4, R.string.imgly_adjustment_clarity, null))
            add(ToolItem(11, R.string.imgly_adjustment_shadows, null))
            add(ToolItem(9, R.string.imgly_adjustment_highlights, null))
            add(ToolItem(10, R.string.imgly_adjustment_exposure, null))
            add(ToolItem(3, R.string.imgly_adjustment_gamma, null))
            add(ToolItem(12, R.string.imgly_adjustment_blacks, null))
            add(ToolItem(13, R.string.imgly_adjustment_whites, null))
            add(ToolItem(8, R.string.imgly_adjustment_temperature, null))
            add(ToolItem(15, R.string.imgly_adjustment_sharpness, null))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, false,
        arrayOf("UiConfigAdjustment.MAIN_TOOLS"), null, null, null, null, null
    )

    val quickOptions: DataSourceArrayList<OptionItem> by ImglySettings.SettingValue(
        DataSourceArrayList<OptionItem>().apply {
            // Undo and redo use ids 0 and 1, the same ids the main menu gives its own undo and
            // redo quick options.
            add(BaseToggleItem(0, R.string.imgly_undo, ImageSource.create(ButtonIcons.UNDO)))
            add(BaseToggleItem(1, R.string.imgly_redo, ImageSource.create(ButtonIcons.REDO)))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, false,
        arrayOf("UiConfigAdjustment.QUICK_OPTIONS"), null, null, null, null, null
    )

    /**
     * Always reports no changes, even after items in these lists are edited.
     */
    override fun hasChanges() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAdjustment> = object : Parcelable.Creator<UiConfigAdjustment> {
            override fun createFromParcel(source: Parcel) = UiConfigAdjustment(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigAdjustment>(size)
        }
    }
}
