/*
 * Hosts the editor screen: it builds the UI from the state handler's configuration, opens a queue
 * of starting tools one by one, and turns save, trim and cancel requests into an ExportResult for
 * the caller. Almost every method reads state models out of stateHandler, so initStateManager must
 * run in onCreate before the orientation, theme and layout are applied. Saving runs from
 * startTrimProcessing through ExportStatusTask on a worker thread, then handleSaveRequest, the
 * permission checks and exportOrSave, and ends in saveResult, whose ResultSavingTask builds the
 * result off the main thread and finishes the activity on it. Cancelling goes through
 * confirmAndFinish and cancelAndFinishInternal, which report a CANCELED result through sendResult.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import export.ExportResult
import export.PermissionCheck
import license.Feature
import license.SettingsHolder
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.ui.model.state.UIConfigScreenOrientation
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.ConfirmDialog
import ly.img.android.pesdk.ui.widgets.InfoOverlay
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TimeUtils
import ly.img.android.pesdk.utils.ThreadPoolManager
import res.R
import result.ResultHelper
import constant.OutputMode as ExportMode
import app.ui.support.PermissionHelper
import java.util.ArrayList
import java.util.concurrent.TimeUnit

open class EditorActivity : EditorBaseActivity() {

    private lateinit var menuState: UiStateMenu
    private lateinit var rootView: View
    /**
     * Inflated by setupEditor through layoutResource, which subclasses can override to supply
     * another layout.
     */
    private var layoutRes: Int = R.layout._imgly_editor_activity

    protected open val layoutResource get() = layoutRes

    /**
     * Position in menuItems of the next tool that selectNextMenuItem will open; it only ever
     * grows.
     */
    private var menuIndex = 0
    /**
     * Built on first access, in this order: the trim or composition tool if trimming is forced,
     * then the transform tool if the aspect config asks for it, then the main menu's initial tool.
     * For example, with ALWAYS trim mode, SHOW_TOOL_ALWAYS and an initial tool set, the list has
     * three entries.
     */
    private val menuItems by lazy {
        val menu = ArrayList<String>()
        // Lazy, so the main menu's tool list is only searched when a trim mode actually needs a
        // tool id.
        val defaultToolResolver = lazy {
            val mainMenu = stateHandler[UiConfigMainMenu::class] as UiConfigMainMenu
            val menuItems = mainMenu.getToolList()
            // Prefer the composition tool, fall back to the trim tool
            if (stateHandler.isFeatureEnabled(Feature.COMPOSITION)) {
                // With composition enabled, this picks the composition tool if the menu has it,
                // else the trim tool, else the composition id as a literal fallback.
                menuItems.findItemById("imgly_tool_composition")?.id
                        ?: menuItems.findItemById("imgly_tool_trim")?.id
                        ?: "imgly_tool_composition"
            } else {
                "imgly_tool_trim"
            }
        }

        // Each block catches NoClassDefFoundError so that, when the classes for that tool are
        // absent at runtime, the tool is left out and the rest of the list is still built.
        try {
            if (stateHandler.isFeatureEnabled(Feature.TRIM)) {
                val trimSetting = stateHandler[TrimSettings::class] as TrimSettings

                when (trimSetting.forceTrimMode) {
                    TrimSettings.ForceTrimMode.ALWAYS -> {
                        defaultToolResolver.value?.let { menu += it }
                    }
                    TrimSettings.ForceTrimMode.IF_NEEDED -> {
                        val videoState = stateHandler[VideoState::class] as VideoState
                        // Durations here are in nanoseconds, matching maximumDuration; a video
                        // longer than the maximum forces the trim or composition tool.
                        if (videoState.durationInNano > trimSetting.maximumDuration) {
                            defaultToolResolver.value?.let { menu += it }
                        }
                    }
                    else -> {}
                }
            }
        } catch (e: NoClassDefFoundError) {
            // do nothing
        }

        try {
            if (stateHandler.isFeatureEnabled(Feature.TRANSFORM)) {
                val aspectConfig = stateHandler[UiConfigAspect::class] as UiConfigAspect
                when (aspectConfig.getToolShowMode()) {
                    UiConfigAspect.ToolShowMode.SHOW_TOOL_ALWAYS ->
                        menu += UiConfigMainMenu.getTransformToolId()
                    UiConfigAspect.ToolShowMode.SHOW_TOOL_WHEN_CROP_UNMATCHED -> {
                        // The transform tool is only queued when the current crop does not match
                        // an allowed aspect.
                        if (stateHandler.getStateModel(TransformSettings::class.java).isCropAspectMismatched()) {
                            menu += UiConfigMainMenu.getTransformToolId()
                        }
                    }
                    else -> {
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
            // do nothing
        }

        (stateHandler[UiConfigMainMenu::class] as UiConfigMainMenu).getInitialToolId()?.let {
            menu += it
        }
        menu
    }

    /**
     * A single task instance is reused for every export; System.identityHashCode(null) is 0, so
     * the name is always the same.
     */
    private var exportTask = ExportStatusTask("startExport" + System.identityHashCode(null), this)

    /**
     * Checks if video has not been trimmed
     *
     * @return true if allowed, false if a error is shown.
     */
    private fun checkTrimAllowed(): Boolean {
        // Returns false in both failing cases: either checkVideoTooShort shows its own overlay, or
        // the confirm dialog below is shown instead, so the two never appear together.
        val loadState = stateHandler[LoadState::class] as LoadState

        if (loadState.sourceType == LoadState.SourceType.VIDEO) {
            val trimSettings = stateHandler[TrimSettings::class] as TrimSettings
            // Compares the trimmed length, not the full video length, with the minimum; a
            // two-second minimum with a one-second trim range fails here.
            if (trimSettings.getTrimDuration() < trimSettings.minimumDuration) {
                if (!checkVideoTooShort(false)) {
                    ConfirmDialog(this)
                        .setListener {
                            if (it) {
                                // Confirming opens the composition tool so the user can add clips
                                // until the minimum length is reached.
                                menuState.openTool("imgly_tool_composition")
                            }
                        }
                        .show(
                            rootView,
                            getString(R.string.imgly_editor_trim_too_short_title),
                            getString(
                                R.string.imgly_editor_trim_too_short_message,
                                TimeUtils.formatDuration(trimSettings.minimumDuration, TimeUnit.NANOSECONDS)
                            ),
                            getString(R.string.imgly_editor_trim_too_short_confirm),
                            getString(R.string.imgly_editor_trim_too_short_cancel)
                        )
                }
                return false
            }
        }
        return true
    }

    /**
     * Is called to discard all changes and send the discard result.
     */
    private fun cancelAndFinishInternal() {
        // The settings dump is taken while building the result, before stateHandler.release()
        // runs, and the result is sent before finish().
        val loadSettings = stateHandler[LoadSettings::class] as LoadSettings

        val result = ExportResult.Builder(ExportResult.Status.CANCELED).apply {
            setProduct(stateHandler.product)
            setSourceUri(loadSettings.source)
            val settingsList = stateHandler.createSettingsListDump()
            setSettingsList(settingsList)
        }
        stateHandler.release()
        sendResult(result)
        finish()
    }

    /**
     * @param saveState instance of EditorSaveState
     * @param withExport should export (including saveAs) or save settings only
     */
    private fun exportOrSave(saveState: EditorSaveState, withExport: Boolean) {
        // Runs for both modes; when withExport is false nothing else happens here, since
        // saveResult has already been called or the result is left to the broadcast path.
        ResultHelper.prepare(this, stateHandler, sourceUri, outputUri)
        if (withExport) {
            (stateHandler[ProgressState::class] as ProgressState).showExportProgress()
            // The lambda's sourceUri parameter shadows the activity property; the URIs reported by
            // the export are the ones passed on to saveResult, marked as rendered.
            saveState.startExport(this) { _: StateHandler, sourceUri: Uri?, resultUri: Uri? -> saveResult(sourceUri, resultUri, true) }
        }
    }

    /**
     * This method gets called for a saving or export request and decides what it will save.
     */
    private fun handleSaveRequest(stateHandler: StateHandler) {
        // A one-element array holds the export decision so that the permission callbacks below
        // read the value chosen in this call.
        val withExport = booleanArrayOf(false)

        val saveState = stateHandler[EditorSaveState::class] as EditorSaveState

        // When sourceUri is null the output mode decides: EXPORT_ONLY_SETTINGS_LIST, or
        // EXPORT_IF_NECESSARY with nothing to render, reports the unchanged source straight away
        // as both source and result without rendering.
        if (sourceUri == null) {
            onBeforeSave(stateHandler)

            val saveSettings = stateHandler[SaveSettings::class] as SaveSettings

            withExport[0] = when (saveSettings.outputMode) {
                ExportMode.EXPORT_ALWAYS -> true
                ExportMode.EXPORT_ONLY_SETTINGS_LIST -> false
                ExportMode.EXPORT_IF_NECESSARY -> saveState.isExportNecessary(false)
            }

            if (!withExport[0]) {
                val loadSettings = stateHandler[LoadSettings::class] as LoadSettings
                val sourceUri = loadSettings.source

                saveResult(sourceUri, sourceUri, false)
            }
        }

        // With a non-null sourceUri the output mode is never read, so withExport stays false and
        // exportOrSave only prepares the ResultHelper.
        if (sourceUri != null || withExport[0]) {
            saveState.checkPermissions(this, { showStoragePermissionDialog() } ) {
                // API level 33 is Android 13; there media permissions are requested first, and
                // exportOrSave runs whether they are granted or denied.
                if (Build.VERSION.SDK_INT >= 33 && PermissionCheck.isRequired()) {
                    PermissionHelper.requestPermissions(AbstractEditorBuilder.ActivityDelegator(this), PermissionHelper.MEDIA_PERMISSIONS, object : PermissionHelper.PermissionCallback {
                        override fun onGranted() {
                            exportOrSave(saveState, withExport[0])
                        }

                        override fun onDenied() {
                            exportOrSave(saveState, withExport[0])
                        }
                    })
                } else {
                    exportOrSave(saveState, withExport[0])
                }
            }
        }
    }

    protected open fun showStoragePermissionDialog() {
        // Re-applied before a dialog or toast so the configured orientation holds while it is
        // shown.
        applyScreenOrientation()
        // If Android would show a rationale, only a toast is shown; otherwise the dialog offers to
        // open this app's details page in the system settings, where storage access can be granted
        // by hand.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, getString(R.string.imgly_editor_warning_save_storage_permission_00), Toast.LENGTH_LONG).show()
        } else {
            ConfirmDialog(this)
                .setListener {
                    if (it) {
                        startActivity(
                            Intent().apply {
                                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                data = Uri.fromParts("package", packageName, null)
                            }
                        )
                    }
                }
                .show(
                    rootView,
                    getString(R.string.imgly_editor_permission_save_to_gallery),
                    getString(R.string.imgly_editor_permission_save_to_gallery_description),
                    getString(R.string.imgly_editor_permission_save_confirm),
                    getString(R.string.imgly_editor_permission_save_cancel)
                )
        }
    }

    /**
     * Order matters: the theme must be set before setContentView so the inflated views use it, and
     * the layers are prepared before the UI is built.
     */
    open fun setupEditor() {
        setTheme((stateHandler[UiConfigTheme::class] as UiConfigTheme).getThemeResId())
        (stateHandler.get(LayerListSettings::class) as LayerListSettings).prepareLayers()

        setContentView(layoutResource)

        // Falls back to the window's decor view when the layout has no view with the rootView id,
        // so dialogs always have a parent.
        rootView = findViewById<View>(R.id.rootView) ?: window.decorView

        menuState = stateHandler[UiStateMenu::class] as UiStateMenu
        // Paired with unregisterListener in onDestroy.
        stateHandler.registerListener(this)
    }

    /**
     * Method to disable the menu.
     */
    protected open fun disableMenu() {
        menuState.setMenuEnabled(false)
    }

    protected open fun enableMenu() {
        menuState.setMenuEnabled(true)
    }

    /**
     * Is called to discard all changes and send the discard result.
     */
    protected open fun confirmAndFinish() {
        // Passes 1 to hasChanges when the main menu reports a restored state, else 0; without
        // changes the editor is closed without asking.
        if (
            stateHandler.hasChanges(
                if ((stateHandler[UiConfigMainMenu::class] as UiConfigMainMenu).isStateRestored()) 1 else 0
            )
        ) {
            ConfirmDialog(this)
                .setListener {
                    if (it) {
                        this.cancelAndFinishInternal()
                    }
                }
                .show(
                    rootView,
                    message = getString(
                        if (stateHandler.settingsHolder == SettingsHolder.VESDK) R.string.imgly_editor_discard_sub_line else R.string.imgly_editor_discard_sub_line_photo
                    )
                )
        } else {
            cancelAndFinishInternal()
        }
    }

    /**
     * A restored state keeps its layer selection; a fresh start clears it.
     */
    protected open fun applyLayerListSettings(layerListSettings: LayerListSettings) {
        val mainMenu = stateHandler[UiConfigMainMenu::class] as UiConfigMainMenu

        if (mainMenu.isStateRestored()) {
            return
        }
        layerListSettings.setSelectedLayer(null)
    }

    /**
     * This method will be called before the saving starts.
     *
     * @param stateHandler of prepared vesdk
     */
    open fun onBeforeSave(stateHandler: StateHandler) {

    }

    /**
     * If this method returns true, the activity will be finished.
     * This callback does not get called from ui thread. 
     */
    open fun onResultReady(result: ExportResult): Boolean = true

    protected open fun finishActivity() {
        finish()
    }

    /**
     * If a back press was initiated, the Editor first checks if the confirm dialog is still shown. This should be canceled first.
     *
     * Otherwise if the menu is on its default tool, the menu gets closed.
     * Else the open dialog gets dismissed or hidden.
     */
    override fun onBackPressed() {
        // Back only navigates the menu when ConfirmDialog.cancelFrom returns false for this root
        // view.
        if (!ConfirmDialog.cancelFrom(rootView)) {
            if (menuState.getCurrentToolId() == menuState.getRootTool().getId()) {
                menuState.closeMenu()
            } else {
                // Cancelable panels drop their pending changes on back; the others keep them.
                if (menuState.getCurrentPanel().isCancelable) {
                    menuState.revertAndLeave()
                } else {
                    menuState.acceptAndLeave()
                }
            }
        }
    }

    /**
     * The state manager must exist before applyScreenOrientation reads it, and the orientation is
     * requested before super.onCreate so the activity starts in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initStateManager(savedInstanceState)
        applyScreenOrientation()
        super.onCreate(savedInstanceState)

        setupEditor()

        // The editor is marked opened only when no non-configuration instance was retained, so a
        // recreation that carries one over does not mark it again.
        if (lastCustomNonConfigurationInstance == null) {
            (stateHandler[EditorShowState::class] as EditorShowState).markOpened()
        }
    }

    override fun onDestroy() {
        stateHandler.unregisterListener(this)
        super.onDestroy()
    }

    /**
     * Stops the smart sticker provider, where present, and releases the save operation and the
     * shared thread pool; onResume prepares the save operation and starts the provider again.
     */
    override fun onPause() {
        super.onPause()

        try {
            (stateHandler[SmartStickerConfig::class] as SmartStickerConfig).stopProvider()
        } catch (e: NoClassDefFoundError) {
            // skip smart stickers
        } catch (e: Exception) {
            // skip smart stickers
        }

        RoxSaveOperation.release()
        ThreadPoolManager.getInstance().shutdown()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        RoxSaveOperation.prepare()
        try {
            (stateHandler[SmartStickerConfig::class] as SmartStickerConfig).startProvider()
        } catch (e: NoClassDefFoundError) {
            // skip smart stickers
        } catch (e: Exception) {
            // skip smart stickers
        }
    }

    /**
     * This method should called if the editor has finished the rendering process.
     *
     * @param sourceUri is the original images Uri.
     * @param resultUri is the file Uri in which the VESDK render result lies.
     * @param editorRendered indicates if a render process has been made.
     */
    open fun saveResult(sourceUri: Uri?, resultUri: Uri?, editorRendered: Boolean) {
        // Builds and delivers the result on a background task; the name is constant because
        // System.identityHashCode(null) is 0.
        ResultSavingTask("OnResultSaving" + System.identityHashCode(null), editorRendered, this, sourceUri, resultUri).start()
    }

    /**
     * Exits the Editor with proceeding the video crop.
     */
    protected open fun startTrimProcessing() {
        try {
            if (checkTrimAllowed()) {
                // Locks the current orientation while the export task is queued and running.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                ThreadUtils.getWorker().addTask(exportTask)
            }
        } catch (e: NoClassDefFoundError) {
            // do nothing
        }
    }

    open fun proceedTrim() {
        checkVideoTooShort(true)
    }

    protected open fun selectNextMenuItem() {
        val mainMenu = stateHandler[UiConfigMainMenu::class] as UiConfigMainMenu

        if (mainMenu.isStateRestored()) {
            return
        }
        // getOrNull makes this a no-op once the queue is used up; with three queued tools, the
        // fourth call opens nothing.
        menuItems.getOrNull(menuIndex)?.let {
            menuState.openTool(it)
            menuIndex++
        }
    }

    /**
     * Sends the result as broadcast or sets it as the activity result.
     *
     * @param result results
     */
    open fun sendResult(result: ExportResult.Builder) {
        // With a sourceUri the result goes out as a broadcast whose action is sourceUri and whose
        // permission argument is outputUri; otherwise it becomes the activity result.
        if (sourceUri != null) {
            val intent = result.toIntent()
            intent.action = sourceUri
            sendBroadcast(intent, outputUri)
        } else {
            when (result.getStatus()) {
                ExportResult.Status.CANCELED -> setResult(Activity.RESULT_CANCELED, result.toIntent())
                // Any other status sets no activity result.
                ExportResult.Status.EXPORT_DONE, ExportResult.Status.DONE_WITHOUT_EXPORT -> setResult(Activity.RESULT_OK, result.toIntent())
                else -> {}
            }
        }
    }

    protected open fun applyScreenOrientation() {
        val orientationState = stateHandler[UIConfigScreenOrientation::class] as UIConfigScreenOrientation
        val screen = orientationState.mode

        // The first call records what requestedOrientation is at that moment, which is the
        // manifest value when it runs before super.onCreate in onCreate; later calls reuse that
        // stored value.
        if (orientationState.manifestValue == null) {
            orientationState.manifestValue = requestedOrientation
            val currentScreenLock = orientationState.manifestValue

            // A manifest lock that disagrees with a non-MANIFEST setting is rejected: for example,
            // a manifest locked to portrait with a landscape mode in the settings throws here.
            if (currentScreenLock != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && screen != UIConfigScreenOrientation.Mode.MANIFEST && screen.activityInfoId != currentScreenLock) {
                throw RuntimeException("You have specified an orientation in the manifest, that differs the value in the settings. Please remove the orientation from the manifest")
            }
        }

        val targetOrientation = if (screen == UIConfigScreenOrientation.Mode.MANIFEST) {
            orientationState.manifestValue ?: requestedOrientation
        } else {
            screen.activityInfoId
        }
        // Only assigns when the value differs, which avoids setting requestedOrientation to the
        // value it already has.
        if (targetOrientation != requestedOrientation) {
            requestedOrientation = targetOrientation
        }
    }

    open fun checkVideoTooShort(closeEditor: Boolean): Boolean {
        // Only applies to the video settings holder with a non-image source; photos always return
        // false.
        if (stateHandler.settingsHolder == SettingsHolder.VESDK && (stateHandler[LoadState::class] as LoadState).sourceType != LoadState.SourceType.IMAGE) {
            val trimSettings = stateHandler[TrimSettings::class] as TrimSettings
            val videoState = stateHandler[VideoState::class] as VideoState

            // The overlay is shown when the whole video is shorter than the minimum and clips
            // cannot be added through composition; with composition enabled and allowAddVideoClips
            // set, false is returned instead, since clips can still lengthen it.
            if (videoState.durationInNano < trimSettings.minimumDuration &&
                try {
                    val compositionConf = stateHandler[UiConfigComposition::class] as UiConfigComposition
                    stateHandler.isFeatureEnabled(Feature.COMPOSITION) && compositionConf.allowAddVideoClips
                } catch (e: NoClassDefFoundError) {
                    false
                }.not()
            ) {
                InfoOverlay(this)
                    .setListener { isOkay ->
                        if (isOkay) {
                            cancelAndFinishInternal()
                        }
                    }
                    .show(
                        getString(R.string.imgly_editor_trim_invalid_min_title),
                        getString(
                            R.string.imgly_editor_trim_invalid_min_description,
                            TimeUtils.formatDuration(trimSettings.minimumDuration, TimeUnit.NANOSECONDS)
                        ),
                        rootView
                    )
                // True means the overlay is shown; confirming it discards all changes and closes
                // the editor.
                return true
            }
        }
        return false
    }

    open fun showSomethingWentWrongAlert() {
        InfoOverlay(this)
            .setListener { isOkay ->
                if (isOkay) {
                    cancelAndFinishInternal()
                }
            }
            .show(
                getString(R.string.imgly_editor_something_went_wrong_title),
                getString(R.string.imgly_editor_something_went_wrong_description),
                rootView
            )
    }

    private class ResultSavingTask(name: String, private val editorRendered: Boolean, private val activity: EditorActivity, private val sourceUri: Uri?, private val resultUri: Uri?) : ThreadUtils.BackgroundTask(name) {

        override fun run() {
            // Runs on a background thread, so onResultReady and markClosed run off the main
            // thread; the status records whether a render took place.
            val builder = ExportResult.Builder(if (editorRendered) {
                ExportResult.Status.EXPORT_DONE
            } else {
                ExportResult.Status.DONE_WITHOUT_EXPORT
            }).apply {
                setSettingsList(activity.stateHandler.createSettingsListDump())
                setSourceUri(sourceUri)
                setResultUri(resultUri)
            }
            val shouldFinish = activity.onResultReady(builder.build())

            if (shouldFinish) {
                (activity.stateHandler[EditorShowState::class] as EditorShowState).markClosed()
            }

            // finishExport always runs on the main thread, but the result is only sent and the
            // activity only finished when onResultReady returned true.
            ThreadUtils.runOnMainThread {
                (activity.stateHandler[ProgressState::class] as ProgressState).finishExport()
                if (shouldFinish) {
                    activity.sendResult(builder)
                    activity.finish()
                }
            }
        }
    }

    private class ExportStatusTask(name: String, private val activity: EditorActivity) : ThreadUtils.BackgroundTask(name) {
        override fun run() {
            val stateHandler = activity.stateHandler
            val saveState = stateHandler[EditorSaveState::class] as EditorSaveState

            // Guards against starting a second save while an export is still running; the request
            // is then only logged and dropped.
            if (saveState.isInExport()) {
                Log.e("IMGLY", "Still in export")
            } else {
                activity.handleSaveRequest(stateHandler)
            }
        }
    }
}
