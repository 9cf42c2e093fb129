/*
 * Maps a content URI to a file directly inside the app's files folder and opens it for reading.
 * getType and query return null, and every write method throws UnsupportedOperationException.
 * onCreate does no setup, so openFile reads the files folder from the context on each call.
 */
package provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The app's content provider, declared under the authority the application gives: serves the
 * app's own files read-only, content://authority/name for a file in its files folder.
 */
public class FileProvider extends ContentProvider {
  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    File dir = getContext().getFilesDir();
    File file = new File(dir, uri.getLastPathSegment());
    try {
      // The name must resolve, once .. and links are followed, to a path under the folder plus a
      // separator. A name that resolves to the folder itself or outside it throws
      // FileNotFoundException.
      if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
        throw new FileNotFoundException(uri.toString());
      }
    } catch (IOException e) {
      throw new FileNotFoundException(uri.toString());
    }
    // The requested mode is ignored, and the file always opens read-only.
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("read-only");
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("read-only");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("read-only");
  }
}
