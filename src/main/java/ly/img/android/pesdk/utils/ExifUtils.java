/*
 * Maps an image's EXIF orientation tag to a clockwise rotation in degrees, from either a stream or
 * a file path. Both readers share one private mapping and return 0 on any read error. It also
 * recognizes MediaStore Uris by their authority and checks the platform version for requesting
 * originals.
 */
package ly.img.android.pesdk.utils;

import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/** Reads the rotation an image's EXIF data asks for. */
public final class ExifUtils {
  private ExifUtils() {}

  public static boolean isMediaStoreUri(Uri uri) {
    // Only the authority is compared; a Uri with no authority yields null, which never equals it.
    return MediaStore.AUTHORITY.equals(uri.getAuthority());
  }

  /** MediaStore hands out the unredacted original (with its location data) from Android Q. */
  public static boolean canRequireOriginal() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
  }

  /** The clockwise rotation in degrees; 0 when the data has none (mirroring is not read) or can't be read. */
  public static int getRotation(InputStream stream) {
    try {
      // The stream is not closed here; closing it stays with the caller.
      return toDegrees(new ExifInterface(stream));
    } catch (IOException | RuntimeException e) {
      return 0;
    }
  }

  public static int getRotation(String path) {
    try {
      return toDegrees(new ExifInterface(path));
    } catch (IOException | RuntimeException e) {
      return 0;
    }
  }

  private static int toDegrees(ExifInterface exif) {
    switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        return 90;
      case ExifInterface.ORIENTATION_ROTATE_180:
        return 180;
      case ExifInterface.ORIENTATION_ROTATE_270:
        return 270;
      default:
        return 0;
    }
  }
}
