/*
 * Each getStickers call builds a fresh settings list, registers the emoticon stickers into it,
 * maps every StickerAsset to a StickerItem and closes the list through use. getCategory wraps one
 * such list.
 */
package rs

import app.assets.EmoticonStickerRegistrar
import asset.StickerAsset
import com.ralnoto.veve.R
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.StickerItem

/** The emoticon sticker pack: its category and a sticker item for each emoticon sticker. */
object EmoticonStickerPack {
    @JvmStatic
    fun getCategory(): CategoryItem = getStickers().let {
        // An empty sticker list leaves the category thumbnail null.
        CategoryItem("imgly_sticker_category_emoticons", R.string.imgly_sticker_category_name_emoticons, it.firstOrNull()?.thumbnailSource, it)
    }

    @JvmStatic
    fun getStickers(): List<StickerItem> = SettingsList().use {
        EmoticonStickerRegistrar.registerEmoticonStickers(it)
        it.assetConfig.getAssetList(StickerAsset::class.java).map { sticker -> StickerItem.createItem(sticker) }
    }
}
