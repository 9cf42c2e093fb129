/*
 * An ItemBase with a nullable string id, written to parcels after the base fields. The item can
 * look that id up in an AssetRegistry. Its constructors pass the name, string resource or
 * thumbnail on to ItemBase and only add the id. Subclasses expose the same id under their own
 * names and resolve it through getAsset.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import asset.MediaItem
import ly.img.android.pesdk.backend.decoder.ImageSource
import registry.AssetRegistry

/** Item that stands for an asset: its id is the asset's id, looked up in an [AssetRegistry]. */
open class ClickableItem : ItemBase {
    val id: String?

    constructor(id: String?) : super(null as String?) {
        this.id = id
    }

    constructor(id: String?, nameRes: Int) : super(nameRes) {
        this.id = id
    }

    constructor(id: String?, name: String?) : super(name) {
        this.id = id
    }

    constructor(id: String?, nameRes: Int, thumbnailSource: ImageSource?) : super(nameRes, thumbnailSource) {
        this.id = id
    }

    constructor(id: String?, name: String?, thumbnailSource: ImageSource?) : super(name, thumbnailSource) {
        this.id = id
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // Read after the base fields, in the same order writeToParcel writes them.
        id = parcel.readString()
    }

    /** The asset of this item's id, or null if the registry has none. */
    fun <T : MediaItem> getAsset(registry: AssetRegistry<T>): T? = id?.let { registry.findById(it) }

    @Suppress("UNCHECKED_CAST")
    open fun <T : MediaItem?> getData(configMap: AssetRegistry<T>): T = id?.let { configMap.findById(it) } as T

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClickableItem> = object : Parcelable.Creator<ClickableItem> {
            override fun createFromParcel(parcel: Parcel) = ClickableItem(parcel)
            override fun newArray(size: Int): Array<ClickableItem?> = arrayOfNulls(size)
        }
    }
}
