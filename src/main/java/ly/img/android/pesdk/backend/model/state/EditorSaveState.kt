/*
 * Allows one export at a time. startExport resolves the output format and the destination Uri,
 * records the source and the callback, raises the running flag and fires EXPORT_START.
 * exportFinished then lowers the flag, finishes the progress, fires EXPORT_DONE and calls the
 * stored callback once. The format comes from the save settings or from the loaded source. The
 * destination is a gallery entry, the configured Uri, or a temp file.
 */
package ly.img.android.pesdk.backend.model.state

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import constant.ExportFormat
import constant.OutputType
import java.io.File
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.utils.ExportUtils

/**
 * The export of the editor: started by the activity, rendered by the save operation while
 * [exportRunning] is set, and finished by it through [exportFinished], which hands the result on.
 */
open class EditorSaveState : ImglyState() {

    /** The saver of the running export (made by the save operation). */
    var savingFile: AbstractRoxSaver? = null

    /**
     * Volatile, so a write on one thread is seen by readers on other threads without locking. Only
     * startExport and exportFinished change it.
     */
    @Volatile
    var exportRunning = false
        private set

    /**
     * isExporting, isSaveMode and isInExport all read this same flag.
     */
    val isExporting: Boolean get() = exportRunning
    val isSaveMode: Boolean get() = exportRunning
    fun isInExport() = exportRunning

    val saveSettings: SaveSettings get() = getState(SaveSettings::class.java)

    /** The format the export writes: the settings' one, where AUTO takes the source's own kind. */
    val exportFormat: ExportFormat
        get() = saveSettings.exportFormat.takeIf { it != ExportFormat.AUTO } ?: getState(LoadState::class.java).let {
            // For example, AUTO with a video source gives VIDEO_MP4. AUTO with a PNG image gives
            // IMAGE_PNG. Any other image, or a missing imglySource, gives IMAGE_JPEG.
            when {
                it.sourceType == LoadState.SourceType.VIDEO -> ExportFormat.VIDEO_MP4
                it.imglySource?.imageFormat == ImageFileFormat.PNG -> ExportFormat.IMAGE_PNG
                else -> ExportFormat.IMAGE_JPEG
            }
        }

    /** The Uri that the export writes: the one of the settings, else a new file of the cache. */
    var outputUri: Uri? = null
        private set

    /**
     * Captured when the export starts, so the callback gets the source that was actually exported.
     */
    private var sourceUri: Uri? = null
    /**
     * Set by startExport, invoked by exportFinished and then cleared, so each callback runs at
     * most once.
     */
    private var onDone: ((StateHandler, Uri?, Uri?) -> Unit)? = null

    /** An export is necessary when it is forced or when the user changed anything. */
    fun isExportNecessary(force: Boolean) = force || stateHandler.hasChanges(0)

    /** Whether the video has to be rendered again although fast trimming is allowed (it must when it was changed). */
    fun checkFastTrim(allowFastTrim: Boolean) = !allowFastTrim || stateHandler.hasChanges(0)

    /** Runs [granted] when the output can be written, else [denied] (gallery output before Android 10 needs the storage permission). */
    fun checkPermissions(activity: Activity, denied: () -> Unit, granted: () -> Unit) {
        // Denial needs all three conditions: gallery output, SDK below 29, and the permission not
        // granted. Any other output type goes straight to granted.
        if (saveSettings.getOutputType() == OutputType.GALLERY_URI && Build.VERSION.SDK_INT < 29 &&
            activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            denied()
        } else {
            granted()
        }
    }

    /** Starts the export; [onDone] gets the handler, the source and the result Uri when it is written. */
    fun startExport(activity: Activity, onDone: (StateHandler, Uri?, Uri?) -> Unit) {
        // A second start while an export runs is ignored, and the first callback and destination
        // stay in place.
        if (exportRunning) return
        this.onDone = onDone
        sourceUri = getState(LoadSettings::class.java).source
        // The suffix only names a possible temp file. Video and any other format get ".tmp".
        val suffix = if (exportFormat == ExportFormat.IMAGE_PNG) ".png" else if (exportFormat == ExportFormat.IMAGE_JPEG) ".jpg" else ".tmp"
        // Cleared first, so a gallery entry from an earlier export is never picked up by the
        // destination choice below.
        saveSettings.exportFile = null
        if (saveSettings.getOutputType() == OutputType.GALLERY_URI) {
            ExportUtils.export(activity, exportFormat, saveSettings.outputFolder ?: "",
                SaveSettings.outputNameTransform(saveSettings.outputName ?: System.currentTimeMillis().toString())) { uri ->
                saveSettings.exportFile = uri?.let { SaveSettings.ExportFile(it) }
            }
        }
        // Destination priority: first the gallery entry just created, then the Uri from the
        // settings, and only then a new empty cache file such as imgly_123.jpg.
        outputUri = saveSettings.exportFile?.uri ?: saveSettings.outputUri ?: Uri.fromFile(File.createTempFile("imgly_", suffix, activity.cacheDir))
        // Raised only after outputUri is set, so anything reacting to the flag or to EXPORT_START
        // already finds the destination.
        exportRunning = true
        notifyChanged("EditorSaveState.EXPORT_START")
    }

    /** Called by the save operation once the saver wrote the result. */
    fun exportFinished() {
        // Returns when no export is running, so a repeated finish cannot fire the done event or
        // the callback twice.
        if (!exportRunning) return
        exportRunning = false
        getState(ProgressState::class.java).finishExport()
        notifyChanged("EditorSaveState.EXPORT_DONE")
        // Passes the handler, the source captured at start, and the destination chosen at start.
        onDone?.invoke(stateHandler, sourceUri, outputUri)
        onDone = null
    }

    /** No change of its own counts: it only says whether an export is running. */
    fun hasChanges() = exportRunning
}
