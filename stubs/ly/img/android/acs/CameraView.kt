// Stand-in for the camera module's camera view (the device camera is not rebuilt): it keeps the
// facing and flash mode it is set to, has no HDR, shows the preview it is given, tells its
// listener of the preview state, and takes a picture as one black frame of its own size, written
// to the listener's output uri.
package ly.img.android.acs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import app.camera.CameraFacing
import app.camera.FlashMode
import camera.CameraMode

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

  interface OnPictureTakenListener {
    fun requestOutputUri(): Uri
    fun onPictureTaken(imageUri: Uri)
  }

  private var facing = CameraFacing.BACK
  private var flash = FlashMode.AUTO
  private var stateListener: CameraController.CameraStateListener? = null

  val cameraFacing: CameraFacing
    get() = facing

  val flashMode: FlashMode
    get() = flash

  fun setCameraFacing(cameraFacing: CameraFacing): CameraFacing = cameraFacing.also { facing = it }

  fun setFlashMode(flashMode: FlashMode): FlashMode = flashMode.also {
    flash = it
    startPreview()
  }

  /** Returns the mode applied: always AUTO, as this camera has no HDR. */
  fun setCameraMode(mode: CameraMode) = CameraMode.AUTO

  fun isFeatureSupported(feature: String) = false

  fun setPreview(preview: CameraPreview) {
    removeAllViews()
    addView(preview)
  }

  fun setOnStateChangeListener(listener: CameraController.CameraStateListener?) {
    stateListener = listener
  }

  /** Tells the listener of the preview state, as the camera does on start and on each change. */
  fun startPreview() {
    stateListener?.onStateChanged(CameraController.PreviewState(CameraMode.AUTO))
  }

  fun stopPreview() {}

  /** Off the UI thread, as the listener may block until its output uri is ready. */
  fun takePicture(listener: OnPictureTakenListener) {
    Thread {
      val uri = listener.requestOutputUri()
      // Before layout the frame is 1 by 1; the camera module's view captures the camera's image
      // instead.
      val frame = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
      frame.eraseColor(Color.BLACK)
      context.contentResolver.openOutputStream(uri)?.use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
      post { listener.onPictureTaken(uri) }
    }.start()
  }
}
