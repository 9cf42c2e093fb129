/*
 * Holds the text panel's settings: option items, grouped quick options, styles, foreground and
 * background colour lists, default colours and the font list. Each colour list is filled by its
 * own call to defaultColors(), so no two lists share item objects. The font list joins both font
 * packs once per instance, and setFonts refills that same list object.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.ui.support.DataSourceIdItemList
import asset.ColorAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem
import ly.img.android.pesdk.ui.panels.item.AlignItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.IconModeItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.PairedImageItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.StaticIconItem
import ly.img.android.pesdk.ui.panels.item.StyleItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import resources.ButtonIcons
import resources.TitleIds

/** Text tool settings: its options, quick options, fonts and styles, and the colours to pick from. */
class UiConfigText @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /** The panel's tools by type: 2 font, 3 colour, 4 background colour, 5 alignment. */
    val options by DelegatedListProperty<OptionItem> {
        add(StaticIconItem(2))
        // Both colour entries pass 0 as their second argument, so only their type ids, 3 and 4,
        // differ.
        add(PairedImageItem(3, 0))
        add(PairedImageItem(4, 0))
        // The alignment option starts at centre alignment.
        add(AlignItem(5, Paint.Align.CENTER))
    }
    /** Add and delete, bring to front, undo and redo, in groups. */
    val quickOptions by DelegatedListProperty<OptionItem> {
        // buildGroupedList fills this list from the groups in order. Group one holds items 0 and
        // 9, group two item 8, and group three the undo and redo toggles 11 and 12.
        SpaceItem.buildGroupedList(list = this, groups = listOf(listOf(IconModeItem(0), IconModeItem(9)), listOf(IconModeItem(8)),
            listOf(ToggleItem(11, ButtonIcons.UNDO, false), ToggleItem(12, ButtonIcons.REDO, false))))
    }
    val styles by DelegatedListProperty<StyleItem> { }
    val foregroundColorList by DelegatedListProperty<ColorItem2> { addAll(defaultColors()) }
    val backgroundColorList by DelegatedListProperty<ColorItem2> { addAll(defaultColors()) }
    /**
     * By default, white text sits on a transparent background. The values are stored as boxed Int
     * through Int::class.javaObjectType.
     */
    var defaultForegroundColor by DelegatedProperty(Color.WHITE, Int::class.javaObjectType)
    var defaultBackgroundColor by DelegatedProperty(Color.TRANSPARENT, Int::class.javaObjectType)
    /** The app's fonts, of both font packs. */
    private var fontList by DelegatedProperty(DataSourceIdItemList<StyleItem>(ms.FontPack.getFontPack() + ns.SecondFontPack.getFontPack()), DataSourceIdItemList::class.java)

    val fonts: DataSourceIdItemList<StyleItem>
        get() = fontList

    /** Replaces the items inside the existing list, so anything holding the list sees them. */
    fun setFonts(fonts: List<StyleItem>) {
        fontList.setAll(fonts)
    }

    /**
     * Always reports no changes, even after colours, fonts or defaults are changed.
     */
    override fun hasChanges() = false

    /**
     * defaultColors builds new item objects on every call, so each caller gets its own list that
     * it can edit without affecting another caller's.
     */
    companion object {
        /** The colours to pick from: an adjustable one, then fixed ones. */
        @JvmStatic
        fun defaultColors(): List<ColorItem2> = listOf(AdjustableColorItem(TitleIds.colorAdjustable),
            ColorItem2(TitleIds.colorWhite, ColorAsset(Color.WHITE)), ColorItem2(TitleIds.colorGray, ColorAsset(-8553091)),
            ColorItem2(TitleIds.colorBlack, ColorAsset(Color.BLACK)), ColorItem2(TitleIds.colorLightBlue, ColorAsset(-10040065)),
            ColorItem2(TitleIds.colorBlue, ColorAsset(-10057985)), ColorItem2(TitleIds.colorPurple, ColorAsset(-7969025)),
            ColorItem2(TitleIds.colorViolet, ColorAsset(-4364317)), ColorItem2(TitleIds.colorPink, ColorAsset(-39477)),
            ColorItem2(TitleIds.colorRed, ColorAsset(-1617840)), ColorItem2(TitleIds.colorOrange, ColorAsset(-882603)),
            ColorItem2(TitleIds.colorGold, ColorAsset(-78746)), ColorItem2(TitleIds.colorYellow, ColorAsset(-2205)),
            ColorItem2(TitleIds.colorLime, ColorAsset(-3408027)), ColorItem2(TitleIds.colorGreen, ColorAsset(-6492266)),
            ColorItem2(TitleIds.colorAqua, ColorAsset(-11206678)))

        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> = object : Parcelable.Creator<UiConfigText> {
            override fun createFromParcel(source: Parcel) = UiConfigText(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigText>(size)
        }
    }
}
