/*
 * Shows the newest photo on the device as this button's image. Unless the shared `initialized`
 * flag is set, construction posts a permission check. If image read access is already held,
 * `onGranted` starts `loadLastImage`, which queries MediaStore newest first by date taken. It then
 * decodes the first existing DCIM file at the button's measured width and applies the bitmap and
 * EXIF rotation on the main thread.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import license.AppContext as AppContext2
import java.io.File
import ly.img.android.pesdk.utils.ExifUtils
import ly.img.android.pesdk.utils.ImageUtils
import ly.img.android.pesdk.utils.ThreadUtils
import app.ui.support.PermissionHelper

class GalleryButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatImageButton(context, attrs, defStyle), PermissionHelper.PermissionCallback {
    val loadLastImage: ThreadUtils.BackgroundTask

    init {
        // Check the permission and load the last image later, unless already initialized
        if (!initialized) {
            // Posting runs the check on the main thread after construction has finished, when
            // `loadLastImage` has been assigned.
            post { checkPermissionAndLoad() }
        }
        loadLastImage = object : ThreadUtils.BackgroundTask("LoadLastImage" + System.identityHashCode(null)) {
            override fun run() {
                val size = ThreadUtils.runOnMainThreadSync { this@GalleryButton.measuredWidth }
                val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA, sortColumn)
                var rotation = 0f
                var targetBitmap: Bitmap? = null
                // Get all Images on the Device
                AppContext2.getContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null,
                        "$sortColumn DESC"
                ).use { cursor ->
                    if (cursor != null && cursor.count > 0) {
                        cursor.moveToFirst()

                        // loop all images
                        do {
                            // A row with a null path is skipped; `continue` in a do-while goes
                            // straight to the `moveToNext` condition.
                            val path: String = cursor.getString(1) ?: continue
                            // Rotation is overwritten on every row visited. If no DCIM file
                            // matches, it keeps the last scanned row's value while the bitmap
                            // stays null.
                            rotation = ExifUtils.getRotation(path).toFloat()

                            // take the newest existing image with DCIM in its path
                            if (path.contains("DCIM") && File(path).exists()) {
                                targetBitmap = ImageUtils.decodeBitmap(path, size, true)
                                break
                            }
                        } while (cursor.moveToNext())
                    }
                }
                // Both view updates run on the main thread, and a null bitmap clears the image.
                ThreadUtils.runOnMainThreadSync {
                    this@GalleryButton.setImageBitmap(targetBitmap)
                    this@GalleryButton.setRotation(rotation)
                }
            }
        }
    }

    override fun onDenied() {
        // not handled
    }

    override fun onGranted() {
        post { loadLastImage.invoke() }
    }

    private fun checkPermissionAndLoad() {
        // API 33 and later check READ_MEDIA_IMAGES, while older versions check
        // READ_EXTERNAL_STORAGE. Nothing is requested here, so without the permission nothing
        // loads.
        if (PermissionHelper.hasPermissions(context, arrayOf(if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE))) {
            onGranted()
        }
    }

    companion object {
        @JvmField
        var initialized = false
        private val dateTakenColumn = "datetaken"
        val sortColumn: String
            get() = dateTakenColumn
    }
}
