/*
 * Holds the text design panel's settings. There are four built-in design items keyed by each
 * design class's identifier constant, an empty quick option list, and a colour list filled from
 * UiConfigText.defaultColors(). Unlike the configs built on SettingValue, these use
 * DelegatedProperty and DelegatedListProperty, and each builder block adds that list's starting
 * items.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.ObviLixCelebrate
import app.obvilix.ObviLixCelebrateSimple
import app.obvilix.ObviLixEqualWidth
import app.obvilix.ObviLixEqualWidthFat
import app.ui.support.DataSourceIdItemList
import com.ralnoto.veve.R
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ObviLixItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.OptionItem

/** Text design tool settings: its designs, quick options and colours. */
class UiConfigObviLix @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /** The designs the app registers (ObviLixAssetRegistrar), by their ids. */
    val obviLixList by DelegatedProperty(DataSourceIdItemList(listOf(
        ObviLixItem(ObviLixCelebrate.CELEBRATE_IDENTIFIER, R.string.imgly_text_design_celebrate, null),
        ObviLixItem(ObviLixCelebrateSimple.SIMPLE_IDENTIFIER, R.string.imgly_text_design_celebrate_simple, null),
        ObviLixItem(ObviLixEqualWidth.EQUAL_WIDTH_IDENTIFIER, R.string.imgly_text_design_equal_width, null),
        ObviLixItem(ObviLixEqualWidthFat.EQUAL_WIDTH_FAT_IDENTIFIER, R.string.imgly_text_design_equal_width_fat, null))),
        DataSourceIdItemList::class.java)
    val quickOptionList by DelegatedListProperty<OptionItem> { }
    /**
     * defaultColors() creates new item objects on each call, so these colour items are separate
     * from the text tool's own colour items, and editing one list leaves the other unchanged.
     */
    val items by DelegatedListProperty<ColorItem2> { addAll(UiConfigText.defaultColors()) }

    override fun hasChanges() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigObviLix> = object : Parcelable.Creator<UiConfigObviLix> {
            override fun createFromParcel(source: Parcel) = UiConfigObviLix(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigObviLix>(size)
        }
    }
}
