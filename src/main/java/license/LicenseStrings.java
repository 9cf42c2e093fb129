/*
 * Constant aliases of generated string resource ids; UNSUPPORTED_IMAGE points at the same resource
 * as StringIds.unsupportedImageFormat.
 */
package license;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class LicenseStrings {
    public static final int ERROR_INVALID_VIDEO = R.string.imgly_invalid_video;
    public static final int ERROR_NO_PICKER = R.string.imgly_no_video_picker;
    public static final int UNSUPPORTED_IMAGE = R.string.imgly_unsupported_image;
}
