package lu

import com.ralnoto.veve.R
import ju.GiphyStickerFragment
import license.AppContext
import ly.img.android.pesdk.ui.panels.item.CustomStickerItem

/** The sticker category that offers stickers from Giphy (its provider settings: GiphySettings). */
open class a_2 : CustomStickerItem(
    "imgly_sticker_category_giphy",
    AppContext.getAppResources().getText(R.string.imgly_sticker_category_name_giphy).toString(),
    null,
    GiphyStickerFragment::class.java
)
