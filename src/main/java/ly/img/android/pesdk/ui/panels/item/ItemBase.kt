/*
 * Abstract list item that implements AdapterItem and Parcelable, with a name, an optional
 * thumbnail source and a dirty flag. The name can be given as a string or as a string resource,
 * which is resolved right away. Subclasses write their own fields after the name and thumbnail in
 * writeToParcel and read them back in the same order. The default layout, view holder and
 * selectability come from here, and getThumbnailBitmap can scale the thumbnail on request.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import license.AppContext
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import uiresources.ColorPickerLayouts

/** Base of every list item: a name, an optional thumbnail and the dirty flag the adapter rebinds by. */
abstract class ItemBase : AdapterItem, Parcelable {
    var name: String?
    var thumbnailSource: ImageSource?
    private var dirty = true

    @JvmOverloads
    constructor(name: String?, thumbnailSource: ImageSource? = null) {
        this.name = name
        this.thumbnailSource = thumbnailSource
    }

    /** @param nameRes string resource of the name, 0 for none */
    @JvmOverloads
    constructor(nameRes: Int, thumbnailSource: ImageSource? = null) : this(
        if (nameRes != 0) AppContext.getAppResources().getText(nameRes).toString() else null,
        thumbnailSource
    )

    /**
     * Reads the name, then the thumbnail, the order writeToParcel writes them.
     */
    protected constructor(parcel: Parcel) {
        name = parcel.readString()
        thumbnailSource = parcel.readParcelable(ImageSource::class.java.classLoader)
    }

    open val layout: Int
        get() = ColorPickerLayouts.iconItemLayout

    /**
     * The layout key is ignored; every key gets the same layout.
     */
    override fun getLayout(layoutKey: String): Int = layout

    override val isSelectable: Boolean
        get() = true

    override fun getViewHolderClass(): Class<out PanelItemAdapter.BaseItemViewHolder<*, *>> = DefaultViewHolder::class.java

    open fun hasStaticThumbnail(): Boolean = true

    fun hasThumbnail(): Boolean = thumbnailSource != null

    open fun getThumbnailResId(): Int = 0

    open val thumbnailBitmap: Bitmap?
        get() = thumbnailSource?.bitmap

    /**
     * A positive maxWidth is passed to the source as both width and height, with the flag true;
     * 128, for example, asks for 128 by 128. Zero or a negative width falls back to the unscaled
     * thumbnailBitmap. Both paths return null when there is no thumbnail.
     */
    open fun getThumbnailBitmap(maxWidth: Int): Bitmap? =
        if (maxWidth > 0) thumbnailSource?.getBitmap(maxWidth, maxWidth, true) else thumbnailBitmap

    override fun isDirty(): Boolean = dirty

    override fun setDirtyFlag(dirty: Boolean) {
        this.dirty = dirty
    }

    /**
     * Binds nothing. Subclasses such as BaseToggleItem call it first and then set their own view
     * state.
     */
    override fun onBind(view: View) {}

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeParcelable(thumbnailSource, flags)
    }
}
