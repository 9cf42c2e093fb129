/*
 * A ClickableItem for a sticker. It resolves its StickerAsset through getAsset and can also be
 * built from an existing StickerAsset.
 */
package ly.img.android.pesdk.ui.panels.item

import asset.StickerAsset
import ly.img.android.pesdk.backend.decoder.ImageSource
import registry.AssetRegistry

/** A sticker of the sticker grid; its id is the id of its [StickerAsset]. */
open class StickerItem : ClickableItem {
    constructor(id: String?, nameRes: Int, thumbnailSource: ImageSource?) : super(id, nameRes, thumbnailSource)

    constructor(id: String?, name: String?, thumbnailSource: ImageSource?) : super(id, name, thumbnailSource)

    /**
     * Null when the id is null or the registry has no asset for it.
     */
    fun resolveAsset(registry: AssetRegistry<StickerAsset>): StickerAsset? = getAsset(registry)

    companion object {
        /** The item of a sticker added at run time, showing the sticker itself. */
        @JvmStatic
        fun createItem(asset: StickerAsset) = StickerItem(asset.itemId, null as String?, asset.stickerSource)
    }
}
