/*
 * A named group of audio clips with a thumbnail, all fields optional.
 */
package ly.img.android.sdk.config

class AudioClipCategory {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<AudioClip>? = null
}
