package ly.img.android.pesdk.ui.panels.item

import ly.img.android.pesdk.backend.decoder.ImageSource
import sticker2.SourceFragment

/** A sticker category whose stickers come from its own fragment instead of the sticker grid. */
open class CustomStickerItem(
    id: String?,
    name: String?,
    thumbnailSource: ImageSource?,
    val fragmentClass: Class<out SourceFragment>
) : ClickableItem(id, name, thumbnailSource)
