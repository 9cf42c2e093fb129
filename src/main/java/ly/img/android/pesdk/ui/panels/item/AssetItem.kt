/*
 * A ClickableItem for asset lists that adds only assetId, a read-only view of the inherited id.
 * Every constructor forwards its arguments to ClickableItem unchanged.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import ly.img.android.pesdk.backend.decoder.ImageSource

/** Item of an asset list (frames, overlays, ...); its asset id is the item id. */
open class AssetItem : ClickableItem {
    constructor(id: String?, nameRes: Int, thumbnailSource: ImageSource?) : super(id, nameRes, thumbnailSource)

    constructor(id: String?, name: String?, thumbnailSource: ImageSource?) : super(id, name, thumbnailSource)

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Returns the same value as id, null included; no separate field holds it.
     */
    val assetId: String?
        get() = id
}
