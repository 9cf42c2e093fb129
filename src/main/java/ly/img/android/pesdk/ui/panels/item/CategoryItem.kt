/*
 * A ClickableItem that carries a list of StickerItems, wrapped in a DataSourceArrayList when it is
 * built. Its two constructors differ only in whether the name comes from a string resource or a
 * plain string.
 */
package ly.img.android.pesdk.ui.panels.item

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.DataSourceArrayList

/** A sticker category; a click shows its stickers in the panel's grid. It keeps its own copy of them. */
open class CategoryItem : ClickableItem {
    val items: DataSourceArrayList<StickerItem>

    constructor(id: String?, nameRes: Int, thumbnailSource: ImageSource?, items: List<StickerItem>) : super(id, nameRes, thumbnailSource) {
        this.items = DataSourceArrayList(items)
    }

    constructor(id: String?, name: String?, thumbnailSource: ImageSource?, items: List<StickerItem>) : super(id, name, thumbnailSource) {
        this.items = DataSourceArrayList(items)
    }
}
