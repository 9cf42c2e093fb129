package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import app.ui.support.DataSourceIdItemList
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.StyleItem

/** Text tool settings: its options, quick options, fonts and styles, and the colours to pick from. */
class UiConfigText @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    val options by DelegatedListProperty<OptionItem> { }
    val quickOptions by DelegatedListProperty<OptionItem> { }
    val styles by DelegatedListProperty<StyleItem> { }
    val foregroundColorList by DelegatedListProperty<ColorItem2> { }
    val backgroundColorList by DelegatedListProperty<ColorItem2> { }
    var defaultForegroundColor by DelegatedProperty(Color.WHITE, Int::class.javaObjectType)
    var defaultBackgroundColor by DelegatedProperty(Color.TRANSPARENT, Int::class.javaObjectType)
    private var fontList by DelegatedProperty(DataSourceIdItemList<StyleItem>(), DataSourceIdItemList::class.java)

    val fonts: DataSourceIdItemList<StyleItem>
        get() = fontList

    /** Replaces the items inside the existing list, so anything holding the list sees them. */
    fun setFonts(fonts: List<StyleItem>) {
        fontList.setAll(fonts)
    }

    override fun hasChanges() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> = object : Parcelable.Creator<UiConfigText> {
            override fun createFromParcel(source: Parcel) = UiConfigText(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigText>(size)
        }
    }
}
