/*
 * Holds one sticker category entry whose thumbnail and tint mode are derived when they are read.
 */
package ly.img.android.sdk.config

class ExistingStickerCategoryItem {

    var identifier: String? = null

    var thumbnailURI: URI? = null
        get() = field ?: stickerURI

    var stickerURI: URI? = null

    var name: String? = null

    var adjustments: Boolean? = null

    /**
     * Reads as ADJUSTMENTS whenever adjustments is true, ignoring the stored value.
     */
    var tintMode: TintMode? = null
        get() = if(adjustments == true) TintMode.ADJUSTMENTS
            else field
}
