/*
 * The frame image groups for each of the four frame edges.
 */
package ly.img.android.sdk.config

class ImageGroups {
    var top: FrameImageGroup? = null
    var left: FrameImageGroup? = null
    var right: FrameImageGroup? = null
    var bottom: FrameImageGroup? = null
}
