/*
 * Listener that ignores every image source it receives.
 */
package sticker2

import ly.img.android.pesdk.backend.decoder.ImageSource

class NoOpSourceListener : StickerSelectedListener {
    override fun onImageSource(imageSource: ImageSource) {

    }
}
