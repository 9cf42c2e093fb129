/*
 * Holds brush panel UI settings as ImglySettings delegated properties: a color palette, default
 * hardness and size bounds, and the quick option and option item lists. Each property's default is
 * built in its lambda. resolveDefaultBrushColor picks a default color from the palette on first
 * use and stores it. withDefaultColor sets the color up front and returns this for chaining; once
 * a color is stored, the palette is no longer consulted. CREATOR restores instances from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2 as ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorItem as ColorOptionItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ThumbnailItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import ly.img.android.pesdk.ui.panels.item.WeightedSpaceItem

import asset.ColorAsset

import resources.ButtonIcons
import resources.TitleIds

import res.DrawableIds
import ui.ItemIds

open class UiConfigBrush @JvmOverloads constructor(_parcel: Parcel? = null) : ImglySettings(_parcel) {

    /**
     * A list of colors to choose from.
     * - [ColorItem]: Add a new color item with a distinct color.
     * - [AdjustableColorItem]: Add an adjustable color.
     */
    private var colorList by DelegatedListProperty<ColorItem> {
        // The adjustable entry comes first but is skipped by resolveDefaultBrushColor, so with
        // this list the white item supplies the default color.
        add(AdjustableColorItem(TitleIds.colorAdjustable))
        add(ColorItem(TitleIds.colorWhite, ColorAsset(Color.WHITE)))
        add(ColorItem(TitleIds.colorGray, ColorAsset(-8553091)))
        add(ColorItem(TitleIds.colorBlack, ColorAsset(Color.BLACK)))
        add(ColorItem(TitleIds.colorLightBlue, ColorAsset(-10040065)))
        add(ColorItem(TitleIds.colorBlue, ColorAsset(-10057985)))
        add(ColorItem(TitleIds.colorPurple, ColorAsset(-7969025)))
        add(ColorItem(TitleIds.colorViolet, ColorAsset(-4364317)))
        add(ColorItem(TitleIds.colorPink, ColorAsset(-39477)))
        add(ColorItem(TitleIds.colorRed, ColorAsset(-1617840)))
        add(ColorItem(TitleIds.colorOrange, ColorAsset(-882603)))
        add(ColorItem(TitleIds.colorGold, ColorAsset(-78746)))
        add(ColorItem(TitleIds.colorYellow, ColorAsset(-2205)))
        add(ColorItem(TitleIds.colorLime, ColorAsset(-3408027)))
        add(ColorItem(TitleIds.colorGreen, ColorAsset(-6492266)))
        add(ColorItem(TitleIds.colorAqua, ColorAsset(-11206678)))
    }

    /**
     * Null means no default has been chosen yet; resolveDefaultBrushColor or withDefaultColor
     * fills it.
     */
    private var defaultBrushColor by DelegatedProperty(null as Int?, Int::class.javaObjectType)

    /**
     * Default hardness range is 0.01 to 1.
     */
    var maximumHardness by DelegatedProperty(1f, Float::class.javaObjectType)
    var minimumHardness by DelegatedProperty(0.01f, Float::class.javaObjectType)

    /**
     * Default size range is 0 to 0.125.
     */
    var maximumSize by DelegatedProperty(0.125f, Float::class.javaObjectType)
    var minimumSize by DelegatedProperty(0f, Float::class.javaObjectType)

    /**
     * Quick options
     */
    val quickOptionList by DelegatedListProperty<OptionItem> {
        add(IconItem(7, ItemIds.titleDelete, ImageSource.create(ButtonIcons.iconDelete)))
        add(SpaceItem(48))
        add(WeightedSpaceItem(1))
        add(BaseToggleItem(6, ItemIds.titleToFront, ImageSource.create(ButtonIcons.iconToFront)))
        add(WeightedSpaceItem(1))
        add(ToggleItem(3, 0, ButtonIcons.iconEraseMode, false))
        add(ToggleItem(2, 0, ButtonIcons.iconDrawMode, false))
    }

    /**
     * Options list
     */
    val optionList by DelegatedListProperty<ThumbnailItem> {
        // ColorOptionItem is the panel ColorItem class under an alias, since ColorItem in this
        // file names ColorItem2, the type held in colorList.
        add(ColorOptionItem(4, 0))
        add(ThumbnailItem(1, ItemIds.titleHardness, ImageSource.create(ButtonIcons.iconHardness)))
        add(ThumbnailItem(5, ItemIds.titleSize, ImageSource.create(DrawableIds.iconSize)))
    }

    /**
     * Exposes the private palette as the same list instance, so edits through it change the
     * palette.
     */
    val colorItemList: ArrayList<ColorItem>
        get() = colorList

    /**
     * Returns the default brush color. If none is set, the color of the first
     * non-adjustable colorList item is stored as default and returned.
     */
    fun resolveDefaultBrushColor(): Int {
        // A stored default, whether set by withDefaultColor or by an earlier call, is returned
        // without looking at the palette.
        return defaultBrushColor ?: run {
            // An empty palette with no stored default throws a RuntimeException.
            if (colorList.size <= 0) {
                throw RuntimeException("The UiConfigBrush.colorList is empty, please provide at minimum one item or set UiConfigBrush.setDefaultBrushColor(String id)")
            }
            // If every entry is adjustable, white is returned without being stored, so the next
            // call searches the palette again.
            val firstColor = colorList.firstOrNull { it !is AdjustableColorItem } ?: return Color.WHITE
            // A null color on the chosen entry likewise returns white without being stored.
            val currentColor = firstColor.color ?: return Color.WHITE
            // Storing the color means later calls skip the search, even if the palette changes
            // afterwards.
            defaultBrushColor = currentColor.color
            currentColor.color
        }
    }

    /**
     * Replaces any default chosen earlier, including one picked by resolveDefaultBrushColor.
     */
    fun withDefaultColor(defaultColor: Int) = apply {
        defaultBrushColor = defaultColor
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigBrush> = object : Parcelable.Creator<UiConfigBrush> {
            override fun createFromParcel(source: Parcel) = UiConfigBrush(source)

            override fun newArray(size: Int) = arrayOfNulls<UiConfigBrush>(size)
        }
    }
}
