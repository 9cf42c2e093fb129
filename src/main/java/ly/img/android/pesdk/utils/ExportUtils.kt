/*
 * Builds a MediaStore row for a new image from a display name, a MIME type and a folder under
 * Pictures, and inserts it. It then calls the callback once, on the calling thread, with the new
 * Uri or null.
 */
package ly.img.android.pesdk.utils

import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import constant.ExportFormat

/** Makes the gallery entries that exports are written into. */
object ExportUtils {
  /** Creates an image entry named name in the gallery folder and hands its uri (null on failure) to the callback. */
  @JvmStatic
  fun export(activity: Activity, format: ExportFormat, folder: String, name: String, callback: (Uri?) -> Unit) {
    val values = ContentValues().apply {
      put(MediaStore.MediaColumns.DISPLAY_NAME, name)
      // Every format other than IMAGE_PNG is labelled JPEG.
      put(MediaStore.MediaColumns.MIME_TYPE, if (format == ExportFormat.IMAGE_PNG) "image/png" else "image/jpeg")
      // An empty folder puts the entry directly in Pictures, while "Edits" gives Pictures/Edits.
      put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + if (folder.isEmpty()) "" else "/$folder")
    }
    callback(
      try {
        activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
      } catch (e: Exception) {
        null
      }
    )
  }
}
