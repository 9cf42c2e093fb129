/*
 * Configures one video clip and converts it once into the editor's clip item.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.VideoClipItem

class VideoClip {
    var identifier: String? = null
    var videoURI: AssetURI? = null
    var thumbnailURI: AssetURI? = null

    /** Built once, on first access; it throws if identifier or videoURI is missing. */
    val nativeItem: VideoClipItem by lazy {
        // A missing thumbnail gives a null image source; since the item is built once, later edits
        // to these fields don't reach it.
        VideoClipItem(
            identifier ?: throw RuntimeException("VideoClip needs a identifier"),
            videoURI?.uri ?: throw RuntimeException("VideoClip needs a valid videoURI"),
            thumbnailURI?.uri?.let { ImageSource.create(it) }
        )
    }
}
