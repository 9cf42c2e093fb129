package lu

import com.ralnoto.veve.R
import ly.img.android.pesdk.ui.panels.item.ClickableItem

/** The sticker category that offers stickers from Giphy (its provider settings: GiphySettings). */
open class a_2 : ClickableItem("imgly_sticker_category_giphy", R.string.imgly_sticker_category_name_giphy)
