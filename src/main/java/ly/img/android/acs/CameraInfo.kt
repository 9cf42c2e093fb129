/*
 * Holds one shared record of the open camera's preview size, frame rotation and mirroring.
 * getInstance always returns the same object, and any caller may read or change its fields.
 */
package ly.img.android.acs

/** What the renderer needs to know of the open camera: its preview size, rotation and mirroring. */
class CameraInfo {
  /** The size of the preview frames, null while no camera is open. */
  var previewSize: PreviewSize? = null

  /** Clockwise rotation of the frames in degrees. */
  var rotation = 0

  /** True for a front camera, whose frames are mirrored. */
  var isMirrored = false

  class PreviewSize(@JvmField val width: Int, @JvmField val height: Int)

  companion object {
    private val instance = CameraInfo()

    @JvmStatic
    fun getInstance() = instance
  }
}
