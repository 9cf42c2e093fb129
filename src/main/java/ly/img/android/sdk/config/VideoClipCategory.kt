/*
 * A named group of video clips with a thumbnail, all fields optional.
 */
package ly.img.android.sdk.config

class VideoClipCategory {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<VideoClip>? = null
}
