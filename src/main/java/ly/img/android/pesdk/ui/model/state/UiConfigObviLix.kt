package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.ui.support.DataSourceIdItemList
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ObviLixItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.OptionItem

/** Text design tool settings: its designs, quick options and colours. */
class UiConfigObviLix @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    val obviLixList by DelegatedProperty(DataSourceIdItemList<ObviLixItem>(), DataSourceIdItemList::class.java)
    val quickOptionList by DelegatedListProperty<OptionItem> { }
    val items by DelegatedListProperty<ColorItem2> { }

    override fun hasChanges() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigObviLix> = object : Parcelable.Creator<UiConfigObviLix> {
            override fun createFromParcel(source: Parcel) = UiConfigObviLix(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigObviLix>(size)
        }
    }
}
