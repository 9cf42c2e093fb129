/*
 * Classifies a Uri by mime type prefix: the content resolver is asked first, and the extension
 * lookup only when it gives none.
 */
package license;

import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * The kind of media a picked Uri holds, from its mime type (or, without one, its file extension).
 */
public enum MediaType {
    IMAGE, VIDEO, UNKNOWN;

    public static MediaType getType(Uri uri) {
        String mimeType = AppContext.getAppContext().getContentResolver().getType(uri);
        if (mimeType == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // Lower-cased first, since the extension map is keyed by lower-case extensions.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        // For example, "image/png" gives IMAGE, while "audio/mpeg" falls through to UNKNOWN, as
        // does a Uri that neither source can type.
        if (mimeType == null) {
            return UNKNOWN;
        } else if (mimeType.startsWith("image/")) {
            return IMAGE;
        } else if (mimeType.startsWith("video/")) {
            return VIDEO;
        }
        return UNKNOWN;
    }
}
