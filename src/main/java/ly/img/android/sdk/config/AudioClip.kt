/*
 * Describes one audio clip from the configuration and lazily converts it into the library's
 * AudioItem asset and AudioTrackItem list entry, both keyed by identifier.
 */
package ly.img.android.sdk.config

import asset.AudioItem
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem

class AudioClip {

    /**
     * Every object must be identified by this value.
     */
    var identifier: String? = null

    var title: String? = null

    var artist: String? = null

    var duration: Int = -1

    /**
     * The preview or thumbnail image URI.
     */
    var thumbnailURI: AssetURI? = null

    /**
     * The audio URI.
     */
    var audioURI: AssetURI? = null

    /**
     * Built on first access and then cached, so later changes to the fields are not reflected. It
     * throws RuntimeException on a null identifier or audioURI, and the default duration of -1 is
     * passed through unchanged.
     */
    val nativeAsset: AudioItem by lazy {
        val safeId = identifier ?: throw RuntimeException("AudioClip needs a identifier")
        AudioItem(
            safeId,
            AudioSource.create(
                audioURI?.uri
                    ?: throw RuntimeException("AudioClip needs a valid audioURI")
            ),
            title,
            artist,
            duration
        )
    }

    val nativeItem: AudioTrackItem by lazy {
        AudioTrackItem(
            identifier ?: throw RuntimeException("AudioClip needs a identifier"),
            thumbnailURI?.uri?.let { ImageSource.create(it) }
        )
    }

}
