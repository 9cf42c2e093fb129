/*
 * Builds the shape sticker items by registering the shape stickers in a fresh SettingsList and
 * turning each registered StickerAsset into an item. The category wraps that list and takes the
 * first item's thumbnail.
 */
package ss

import app.assets.ShapeStickerRegistrar
import asset.StickerAsset
import com.ralnoto.veve.R
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerItem

/** The shape sticker pack: its category and a sticker item for each shape sticker. */
object ShapeStickerPack {
    @JvmStatic
    fun getCategory(): CategoryItem = getStickers().let {
        // With no stickers the thumbnail source is null.
        CategoryItem("imgly_sticker_category_shapes", R.string.imgly_sticker_category_name_shapes, it.firstOrNull()?.thumbnailSource, it)
    }

    @JvmStatic
    fun getStickers(): List<StickerItem> = SettingsList().use {
        ShapeStickerRegistrar.registerShapeStickers(it)
        it.assetConfig.getAssetList(StickerAsset::class.java).map { sticker -> StickerItem.createItem(sticker) }
    }
}
