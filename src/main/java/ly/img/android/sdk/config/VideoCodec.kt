/*
 * The video codecs a video export configuration may choose.
 */
package ly.img.android.sdk.config

/** Read by name: "h264", "hevc", "vp8". */
enum class VideoCodec {
    H264,
    HEVC,
    VP8
}
