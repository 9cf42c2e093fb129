package ly.img.android.pesdk.ui.panels.item

import res.R

/** The entry of the personal stickers: a click opens the image picker. */
open class ImagePickItem : ClickableItem("imgly_sticker_image_pick", R.string.imgly_sticker_image_pick)
