// Stand-in for the camera module's capture modes (the device camera is not rebuilt): the two that
// the camera screen switches between.
package camera

enum class CameraMode {
  AUTO,
  HDR
}
