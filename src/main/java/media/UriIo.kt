/*
 * Opens a plain path through java.io and any other scheme through the app's content resolver.
 */
package media

import android.net.Uri
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import license.AppContext

/** Opens an output uri (a file or a content uri) for writing. */
object UriIo {
  @JvmStatic
  fun openFileDescriptor(uri: Uri): FileDescriptor? =
    if (uri.scheme == null || uri.scheme == "file") {
      // Truncates the file to zero length first, so old bytes past the new end don't survive.
      RandomAccessFile(uri.path, "rw").apply { setLength(0) }.fd
    } else {
      AppContext.getAppContext().contentResolver.openFileDescriptor(uri, "rw")?.fileDescriptor
    }

  @JvmStatic
  fun openOutputStream(uri: Uri): OutputStream =
    if (uri.scheme == null || uri.scheme == "file") {
      // A file uri without a path throws here.
      FileOutputStream(File(uri.path!!))
    } else {
      AppContext.getAppContext().contentResolver.openOutputStream(uri)!!
    }
}
