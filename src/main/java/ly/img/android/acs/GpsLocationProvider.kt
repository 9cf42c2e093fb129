package ly.img.android.acs

/**
 * Base of the location source that the camera settings create from their configured class
 * (CameraSettings.gpsLocationProvider).
 */
abstract class GpsLocationProvider
