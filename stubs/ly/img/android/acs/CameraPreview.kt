// Stand-in for the camera module's preview surface (the device camera is not rebuilt): a plain
// view, as there is no camera image to show.
package ly.img.android.acs

import android.content.Context
import android.view.View

class CameraPreview(context: Context) : View(context)
