/*
 * Callback interface that receives an image source.
 */
package sticker2

import ly.img.android.pesdk.backend.decoder.ImageSource

interface StickerSelectedListener {
    fun onImageSource(imageSource: ImageSource)
}
