// Stand-in for the camera module's camera source (the device camera is not rebuilt): an outside
// camera that the app may hand in through CameraSettings, told when the camera screen starts and
// stops.
package ly.img.android.acs

interface CameraSource {
  fun onActivityStart()
  fun onActivityStop()
}
