package ly.img.android.pesdk.utils;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.List;

/** Tells the kinds of image Uris apart. */
public final class UriUtils {
  private static final String ASSET_FOLDER = "android_asset";

  private UriUtils() {}

  /** The path inside the app's assets of a file:///android_asset/... Uri, else null. */
  public static String getAssetPath(Uri uri) {
    List<String> segments = uri.getPathSegments();
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && segments.size() > 1 && ASSET_FOLDER.equals(segments.get(0))) {
      return uri.getPath().substring(ASSET_FOLDER.length() + 2);
    }
    return null;
  }

  public static boolean isAsset(Uri uri) {
    return getAssetPath(uri) != null;
  }

  /** True for the app's own resources and assets, which need no disk cache. */
  public static boolean isLocalResource(Uri uri) {
    return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme()) || isAsset(uri);
  }

  public static boolean isRemote(Uri uri) {
    String scheme = uri.getScheme();
    return "http".equals(scheme) || "https".equals(scheme) || "ftp".equals(scheme);
  }
}
