/*
 * Turns file Uris or scheme-less Uris into absolute paths, but only when the file, or the folder
 * it would go in, can be written.
 */
package ly.img.android.pesdk.utils

import android.content.Context
import android.net.Uri
import java.io.File

/** File paths of uris. */
object UriPaths {
  /** The path of a file uri that can be written, else null. */
  @JvmStatic
  fun writableFilePath(context: Context, uri: Uri): String? {
    // A Uri without a scheme counts as a plain path.
    if (uri.scheme != null && uri.scheme != "file") return null
    val file = File(uri.path ?: return null)
    val writable = if (file.exists()) file.canWrite() else file.absoluteFile.parentFile?.canWrite() == true
    return if (writable) file.absolutePath else null
  }
}
