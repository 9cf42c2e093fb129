package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import androidx.annotation.CallSuper
import constant.ExportFormat
import constant.OutputMode
import constant.OutputType
import license.AppContext
import license.SettingsHolder
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Represents the settings set how the final Bitmap will be saved.
 *
 */
abstract class SaveSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The folder location of where the
     * exported files will create by default.
     */
    var outputFolder: String? by settingModel<String?>(null, RevertStrategy.NONE)

    /**
     * The FileName of the main output
     */
    var outputName: String? by settingModel<String?>(null, RevertStrategy.NONE)

    /**
     * A 'Uri' representing the final output file.
     */
    var outputUri: Uri? by settingModel<Uri?>(null, RevertStrategy.NONE, "AbstractSaveSettings.OUTPUT_URI")
        /**
         * Only the use*Output methods set the URI, which keeps it consistent with the output type.
         */
        private set

    /**
     * The export behaviour.
     *
     * @see OutputMode
     * @see OutputMode.EXPORT_ALWAYS
     */
    var outputMode: OutputMode by settingModel(OutputMode.EXPORT_ALWAYS, RevertStrategy.NONE)

    /**
     * The request export format.
     */
    var exportFormat: ExportFormat by settingModel(ExportFormat.AUTO, RevertStrategy.NONE)
        protected set

    /**
     * Kept private so the output type changes only together with the URI and folder fields in the
     * use*Output methods.
     */
    private var outputTypeValue: OutputType by settingModel(OutputType.TEMP, RevertStrategy.NONE)

    /**
     * Save settings never report changes, so they do not count as an edit; overrides must call
     * super.
     */
    @CallSuper
    override fun hasChanges(): Boolean = false

    /**
     * Changes the location of where the
     * exported files will create to default location.
     *
     * @param folder The output folder.
     * @param outputName The name for the output File.
     */
    fun useGalleryOutput(folder: String, outputName: String? = null) {
        // With no name given, the default holds a date pattern in angle brackets, resolved later
        // through outputNameTransform.
        val name = outputName ?: when (configType) {
            SettingsHolder.VESDK -> "vid_<yyyy_MM_dd_HH_mm_ss>"
            else -> "img_<yyyy_MM_dd_HH_mm_ss>"
        }
        this.outputFolder = folder
        this.outputName = name
        outputTypeValue = OutputType.GALLERY_URI
        // Clears any URI left by an earlier useUserOutput, since gallery output creates its own
        // target.
        this.outputUri = null
    }

    /**
     * Changes the location to where the
     * exported files will create to temp location.
     */
    fun useTempOutput() {
        outputTypeValue = OutputType.TEMP
        // Folder and name are left as they are; only the type and URI are reset.
        outputUri = null
    }

    /**
     * Changes the location of where the
     * exported files will create.
     *
     * @param outputUri The output file 'Uri'.
     */
    fun useUserOutput(outputUri: Uri) {
        outputTypeValue = OutputType.USER_URI
        this.outputUri = outputUri
    }

    /**
     * Returns the [OutputType].
     *
     * @see SaveSettings.useGalleryOutput
     * @see SaveSettings.useTempOutput
     * @see SaveSettings.useUserOutput
     *
     * @return The OutputType
     */
    fun getOutputType(): OutputType = outputTypeValue

    /** The gallery entry that the running export writes, if it goes to the gallery. */
    var exportFile: ExportFile? = null

    /** A gallery entry of an export: its observers are told once the export is written into it. */
    class ExportFile(val uri: Uri) {
        fun notifyExportSaved() {
            AppContext.getAppContext().contentResolver.notifyChange(uri, null)
        }
    }

    companion object {
        /**
         * Specify an custom output name pattern
         *
         * A output name pattern is every word in <>
         * Inside a pattern you can use `SimpleDateFormat`.
         *
         * e.g output_<yyyy_MM_dd> => output_2022_05_16
         */
        var outputNameTransform: (String) -> String =
            { name ->
                "[<]([^<]*)[>]".toRegex().replace(name) {
                    // groupValues holds the full match at index 0 and the text inside the brackets
                    // at index 1, so "<yyyy>" formats "yyyy" with the current date.
                    val args = it.groupValues
                    if (args.size > 1) {
                        // A new formatter is built per match because SimpleDateFormat is not
                        // thread-safe; an invalid pattern throws IllegalArgumentException.
                        SimpleDateFormat(args[1], formatLocale).format(Date())
                    } else {
                        ""
                    }
                }
            }

        /**
         * Specify an custom formatLocale for the [outputNameTransform]
         *
         * @see outputNameTransform
         */
        var formatLocale: Locale = Locale.US
    }
}
