/*
 * A list item that previews a single color. Its thumbnail is painted on demand by a
 * ColorFillSource, built from a base icon and an overlay icon and tinted with the stored color.
 * Since setColor can change that color later, the item reports its thumbnail as not static, and it
 * is never selectable. The color travels through a Parcel after the ThumbnailItem fields.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ColorFillSource
import stringresources.StringResources
import resources.ButtonIcons

class ColorItem : ThumbnailItem {
    /**
     * should show a color preview
     *
     * @param id    - an id that should be unique inside the list
     */
    constructor(id: Int, color: Int) : super(id, StringResources.colorItemTitle) {
        this.color = color
    }
    private var color: Int

    private val colorFillSource = ColorFillSource(
            ImageSource.create(ButtonIcons.colorFillBase),
            ImageSource.create(ButtonIcons.colorFillOverlay)
    )

    override val thumbnailBitmap: Bitmap
        get() = getThumbnailBitmap(1)

    /**
     * Every call tints afresh with the current color, and maxWidth plays no part in the result, so
     * the 1 passed by thumbnailBitmap changes nothing.
     */
    override fun getThumbnailBitmap(maxWidth: Int): Bitmap {
        return colorFillSource.getColoredBitmap(color)
    }

    fun setColor(color: Int) {
        this.color = color
    }

    /**
     * Required creator
     *
     * @param parcel the parcel to get teh data
     */
    constructor(parcel: Parcel) : super(parcel) {
        // Reads color after the super fields, the same order writeToParcel writes it in.
        color = parcel.readInt()
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<ColorItem> = object : Parcelable.Creator<ColorItem> {
            override fun createFromParcel(parcel: Parcel): ColorItem {
                return ColorItem(parcel)
            }

            override fun newArray(size: Int): Array<ColorItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(desk: Parcel, flags: Int) {
        super.writeToParcel(desk, flags)
        desk.writeInt(color)
    }

    override fun hasStaticThumbnail(): Boolean {
        return false
    }

    override val isSelectable: Boolean
        get() = false
}
