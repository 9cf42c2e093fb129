/*
 * Holds one frame's identifier, display data and border settings, with defaults of
 * HORIZONTAL_INSIDE layout and relativeScale 0.1.
 */
package ly.img.android.sdk.config

class FrameItem {
  var identifier: String? = null

  // Representation
  var name: String? = null
  var thumbnailURI: URI? = null

  // Border
  var imageGroups: ImageGroups? = null
  var layoutMode: FrameLayoutMode = FrameLayoutMode.HORIZONTAL_INSIDE
  var relativeScale: Float = 0.1F
}
