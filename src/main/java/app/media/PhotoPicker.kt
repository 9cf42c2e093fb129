package app.media

import android.os.Build
import android.os.ext.SdkExtensions

/** The system photo picker (MediaStore.ACTION_PICK_IMAGES). */
object PhotoPicker {
    /** Built in from Android 13, and on Android 11 and 12 with the R extension version 2. */
    @JvmStatic
    fun isAvailable(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2
}
