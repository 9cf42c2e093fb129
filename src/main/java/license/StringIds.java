/*
 * Constant aliases of string resource ids; unsupportedImageFormat shares its resource with
 * LicenseStrings.UNSUPPORTED_IMAGE.
 */
package license;

import com.ralnoto.veve.R;

/** Resource ids under the names their callers use. */
public final class StringIds {
    public static final int noImagePickerFound = R.string.imgly_no_image_picker;
    public static final int unsupportedImageFormat = R.string.imgly_unsupported_image;
}
