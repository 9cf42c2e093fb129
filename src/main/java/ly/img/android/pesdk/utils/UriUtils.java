package ly.img.android.pesdk.utils;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.List;

import license.AppContext;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/** Tells the kinds of image Uris apart. */
public final class UriUtils {
  private static final String ASSET_FOLDER = "android_asset";

  private UriUtils() {}

  /** The path inside the app's assets of a file:///android_asset/... Uri, else null. */
  public static String getAssetPath(Uri uri) {
    List<String> segments = uri.getPathSegments();
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && segments.size() > 1 && ASSET_FOLDER.equals(segments.get(0))) {
      // The + 2 drops the leading slash and the one after the folder: /android_asset/fonts/a.ttf
      // gives fonts/a.ttf.
      return uri.getPath().substring(ASSET_FOLDER.length() + 2);
    }
    return null;
  }

  public static boolean isAsset(Uri uri) {
    return getAssetPath(uri) != null;
  }

  /** True for the app's own resources and assets, which need no disk cache. */
  public static boolean isLocalResource(Uri uri) {
    // True for an android.resource Uri or one that getAssetPath accepts.
    return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme()) || isAsset(uri);
  }

  public static boolean isRemote(Uri uri) {
    String scheme = uri.getScheme();
    // Schemes compare exactly, so HTTP in upper case matches only after normalize.
    return "http".equals(scheme) || "https".equals(scheme) || "ftp".equals(scheme);
  }

  /** A bare path becomes a file Uri; the scheme is lower-cased. */
  public static Uri normalize(Uri uri) {
    if (uri.getScheme() == null && uri.getPath() != null) {
      return Uri.fromFile(new File(uri.getPath()));
    }
    return uri.normalizeScheme();
  }

  /** The Uri that the editor reads the picked media from. */
  public static Uri resolve(StateHandler stateHandler, Uri uri) {
    // Gives the same Uri as normalize.
    return normalize(uri);
  }

  /** Opens a file:///android_asset/... Uri; null if it is no asset Uri. */
  public static AssetFileDescriptor openAssetFileDescriptor(Uri uri) throws IOException {
    String path = getAssetPath(uri);
    return path != null ? AppContext.getContext().getAssets().openFd(path) : null;
  }

  /** The query parameter as an int, or null when it is missing or no number. */
  public static Integer getIntParameter(Uri uri, String name) {
    String value = uri.getQueryParameter(name);
    try {
      // Integer.valueOf accepts a sign, so "-3" gives -3, while "3.5" or a value beyond int range
      // gives null.
      return value != null ? Integer.valueOf(value) : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** A Uri is written to a parcel as itself (null included). */
  public static Uri toParcelable(Uri uri) {
    return uri;
  }

  public static Uri fromParcelable(Uri uri) {
    return uri;
  }
}
