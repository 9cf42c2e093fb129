package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import constant.ImageExportFormat
import exif.DefaultExifMode
import exif.ExifMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * Photo-specific save options layered over the shared output location logic in SaveSettings.
 */
open class PhotoEditorSaveSettings(parcel: Parcel? = null) : SaveSettings(parcel) {

    /**
     * Exif mode interface is used to get Exif info for image export.
     */
    var exifMode: ExifMode by settingModel<ExifMode>(DefaultExifMode(), RevertStrategy.NONE)

    /**
     * Compression value used during JPEG export 0 - 100
     *
     * Set to a value between 0 to 100 as a percent for the quality
     * 0 will be the lowest quality and highest compression
     *
     */
    var jpegQuality: Int by settingModel(80, RevertStrategy.NONE, "AbstractSaveSettings.JPEG_QUALITY")

    /**
     * Changes the image export format
     *
     * @param imageExportFormat The ImageExportFormat
     */
    fun setImageExportFormat(imageExportFormat: ImageExportFormat) {
        // Only the format's exportFormat is kept, since the setter of exportFormat is protected
        // and this is the public way to change it.
        exportFormat = imageExportFormat.exportFormat
    }

    companion object {
        /**
         * Parcel restore goes through the constructor, so every setting model reads its value back
         * from the parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoEditorSaveSettings> = object : Parcelable.Creator<PhotoEditorSaveSettings> {
            override fun createFromParcel(source: Parcel): PhotoEditorSaveSettings {
                return PhotoEditorSaveSettings(source)
            }

            override fun newArray(size: Int): Array<PhotoEditorSaveSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
