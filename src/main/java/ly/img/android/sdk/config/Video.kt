/*
 * Video export options: bit rate, codec and container format, each optional.
 */
package ly.img.android.sdk.config

class Video {
    var bitRate: Float? = null
    var codec: VideoCodec? = null
    var format: VideoFormat? = null
}
