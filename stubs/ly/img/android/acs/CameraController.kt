// Stand-in for the camera module's controller (the device camera is not rebuilt): it keeps the
// camera source that the app hands in and names the preview state that its listeners are told of.
package ly.img.android.acs

import camera.CameraMode

class CameraController private constructor() {
  private var cameraSource: CameraSource? = null

  fun setCameraSource(source: CameraSource?) {
    cameraSource = source
  }

  interface CameraStateListener {
    fun onStateChanged(state: PreviewState)
    fun onError(exception: Exception)
  }

  class PreviewState(val cameraMode: CameraMode)

  companion object {
    private val instance = CameraController()

    @JvmStatic
    fun getInstance() = instance
  }
}
