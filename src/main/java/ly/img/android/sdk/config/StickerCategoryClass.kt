/*
 * A named sticker category listing existing items, with an optional provider; all fields nullable.
 */
package ly.img.android.sdk.config

class StickerCategoryClass {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<ExistingStickerCategoryItem>? = null
    var provider: StickerCategoryProvider? = null
}
