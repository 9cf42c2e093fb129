/*
 * The container formats a video export configuration may choose.
 */
package ly.img.android.sdk.config

/** Read by name: "video/mp4" is VIDEO_MP4, "video/quicktime" VIDEO_QUICKTIME. */
enum class VideoFormat {
    VIDEO_MP4,
    VIDEO_QUICKTIME
}
