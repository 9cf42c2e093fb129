/*
 * Runs the camera preview screen: it binds the views, drives the CameraView's facing, flash and
 * HDR modes through CameraState, and shows a filter list with an intensity slider. onCreate binds
 * the views, configures the slider and the filter adapter, and registers the camera source.
 * onResume restores facing, HDR and flash from CameraState, raises the thread priority and starts
 * the preview; onPause undoes these steps. Captured pictures arrive in onPictureTaken and gallery
 * picks in onActivityResult with request 1. Both go to loadImage, which either starts the editor
 * with request 2, whose result is passed on, or exports directly through exportResult.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.core.app.ActivityCompat
import filter.Filter
import app.camera.CameraFacing
import camera.CameraMode
import app.camera.FlashMode
import camerapreview.R
import commonui.R as CommonR
import ly.img.android.acs.CameraController
import ly.img.android.acs.CameraPreview
import ly.img.android.acs.CameraSource
import ly.img.android.acs.CameraView
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.ui.activity.widgets.buttons.ExpandToggleButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.GalleryButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.ShutterButton
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.panels.item.ClickableItem
import ly.img.android.pesdk.ui.widgets.ConfirmDialog
import ly.img.android.pesdk.ui.widgets.ExpandableView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ActivityResources
import ly.img.android.pesdk.utils.DelayedAction
import ly.img.android.pesdk.utils.ThreadUtils
import export.ExportResult
import license.AppContext as AppContext2
import license.Feature
import license.LicenseStrings
import license.SettingsHolder
import app.ui.support.PermissionHelper
import app.ui.support.VisibilityAnimatorListener

/**
 * Registers itself as the listener for filter item clicks, captured pictures, camera state changes
 * and slider changes, so those callbacks all arrive here.
 */
open class CameraPreviewActivity : EditorBaseActivity(), PanelItemAdapter.OnItemClickListener<ClickableItem?>,
    CameraView.OnPictureTakenListener, CameraController.CameraStateListener, SeekSlider.SeekListener {
    private var cameraView: CameraView? = null
    private var flashLightButton: View? = null
    private var flashModeLabel: TextView? = null

    private var galleryImage: ImageSourceView? = null

    private var hdrToggle: ToggleButton? = null
    private var filterList: HorizontalListView? = null
    private var filterPanel: ExpandableView? = null

    private var intensitySlider: SeekSlider? = null

    private var cameraSource: CameraSource? = null

    private var preview: CameraPreview? = null
    /**
     * True only between onResume and onPause; the hideHandler callback checks it so the slider is
     * not animated while paused.
     */
    private var resumed = false
    /**
     * Holds the thread priority captured in onResume, so onPause can put it back after the
     * MAX_PRIORITY boost.
     */
    private var originalPrio = Thread.NORM_PRIORITY

    private val cameraState: CameraState by lazy { stateHandler[CameraState::class] as CameraState }
    private val editorSaveStateLazy = lazy { stateHandler[EditorSaveState::class] as EditorSaveState }
    /**
     * Kept as a Lazy object so that filterSettings below resolves the model from stateHandler on
     * first access, not at construction.
     */
    private val filterSettingsLazy = lazy { stateHandler[FilterSettings::class] as FilterSettings }
    private val filterSettings: FilterSettings by filterSettingsLazy

    /**
     * Timer that hides the intensity slider; slider moves, filter clicks and fade-ins call
     * schedule(3000), and onCreate installs the callback that fades the slider out.
     */
    private val hideHandler = DelayedAction<Enum<*>>(null)

    /**
     * Must run after setContentView, because every lookup casts the inflated view directly and
     * needs the ids from activity_camera_preview.
     */
    private fun bindViews() {
        val shutterButton = findViewById<View>(R.id.shutterButton) as ShutterButton
        val galleryButton = findViewById<View>(R.id.galleryButton) as GalleryButton
        val switchCameraButton = findViewById<View>(R.id.imageSourceView) as ImageSourceView
        cameraView = findViewById<View>(R.id.cameraView) as CameraView
        flashLightButton = findViewById(R.id.flashLightButton)
        galleryImage = findViewById<View>(R.id.galleryImage) as ImageSourceView
        flashModeLabel = findViewById<View>(R.id.flashModeLabel) as TextView
        hdrToggle = findViewById<View>(R.id.hdrToggle) as ToggleButton

        filterList = findViewById<View>(R.id.filterList) as HorizontalListView
        filterPanel = findViewById<View>(R.id.filterPanel) as ExpandableView
        val expandFilter = findViewById<View>(R.id.expandButton) as ExpandToggleButton

        shutterButton.setOnClickListener { v ->
            onTakePicture(v)
        }
        switchCameraButton.setOnClickListener { v -> onSwitchCamera(v) }
        flashLightButton?.setOnClickListener { v -> onToggleFlashLight(v) }
        galleryButton.setOnClickListener { button -> openGallery(button as GalleryButton) }
        hdrToggle?.setOnCheckedChangeListener { buttonView, isChecked ->
            setHdrEnabled(
                buttonView as ToggleButton,
                isChecked
            )
        }
        expandFilter.setOnCheckedChangeListener { buttonView, isChecked ->
            onOpenExpandFilter(
                buttonView as ExpandToggleButton,
                isChecked
            )
            // Shows the slider only when the panel is being opened and the current filter is
            // marked; false for delayed means the fade starts at once.
            fadeSlider(filterSettings.filter.isMarked && isChecked, false)
        }
        switchCameraButton.setImageSource(ImageSource.create(R.drawable.cameraSwitch))
        galleryImage?.setImageSource(ImageSource.create(R.drawable.cameraPreview))
    }

    override fun onStateChanged(state: CameraController.PreviewState) {
        // The work is posted to a view so that the label and toggle are changed on the UI thread's
        // queue, not on the thread that reported the state.
        flashLightButton?.post {
            val flashMode = cameraView?.flashMode

            // Any flash mode other than AUTO, ON or OFF, including a null view, falls back to the
            // Off label.
            val stringResourceId = when (flashMode) {
                FlashMode.AUTO -> R.string.pesdk_camera_button_flashAuto
                FlashMode.ON -> R.string.pesdk_camera_button_flashOn
                FlashMode.OFF -> R.string.pesdk_camera_button_flashOff
                else -> R.string.pesdk_camera_button_flashOff
            }

            flashModeLabel?.text = resources.getString(stringResourceId)

            // Copies the camera's real mode into CameraState, so the next onResume asks for the
            // mode that was last in effect.
            val hdrOn = state.cameraMode == CameraMode.HDR
            cameraState.isHdrOn = hdrOn
            hdrToggle?.isChecked = hdrOn

            val hdrSupported = cameraView?.isFeatureSupported("hdr") ?: false

            // INVISIBLE hides the toggle but keeps its layout space, so neighbouring controls do
            // not move when HDR support changes.
            hdrToggle?.visibility = if (hdrSupported) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onError(exception: Exception) {}

    /**
     * Passed to prepareOutput as the permission callback: it shows a toast when a rationale is
     * due, and otherwise a dialog that can open this app's system settings page.
     */
    protected open fun requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            Toast.makeText(this, getString(CommonR.string.permission_storage_rationale), Toast.LENGTH_LONG)
                .show()
        } else {
            ConfirmDialog(this).setListener { confirmed ->
                if (confirmed) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // A "package" URI built from packageName tells
                    // ACTION_APPLICATION_DETAILS_SETTINGS which app's details page to open.
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
            }.show(
                findViewById<View>(R.id.rootView),
                getString(CommonR.string.permission_title),
                getString(CommonR.string.permission_message),
                getString(CommonR.string.permission_confirm),
                getString(CommonR.string.permission_cancel)
            )
        }
    }

    /**
     * Applies the intensity live on every move and pushes the auto-hide back to 3000 ms from this
     * change.
     */
    override fun onValueChanged(seekBar: SeekSlider, value: Float) {
        filterSettings.setFilterIntensity(value)
        hideHandler.schedule(3000)
    }

    override fun onTrackingStopped(seekBar: SeekSlider, value: Float) {}

    override fun requestOutputUri(): Uri {
        // Handshake between this thread and the camera state's callback: the waiter is made before
        // prepareOutput starts, so a value set from the callback before await runs is not
        // lost.
        val ref = ThreadUtils.ResultWaiter<Uri?>()

        // The first lambda handles a missing storage permission; the second runs once output is
        // ready and hands cameraState.outputUri to the waiting thread.
        cameraState.prepareOutput(this, { requestStoragePermission() },
            {
                ref.set(cameraState.outputUri)
            })

        // Blocks until the camera state has provided the output uri
        return ref.await() as Uri
    }

    /**
     * Opening expands the panel before firing the open event; closing fires the close event before
     * collapsing, so listeners always see the panel expanded.
     */
    open fun onOpenExpandFilter(v: ExpandToggleButton?, open: Boolean) {
        if (open) {
            filterPanel?.expand()
            cameraState.fireFilterPanelOpen()
        } else {
            cameraState.fireFilterPanelClose()
            filterPanel?.collapse()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1 comes from openGallery and request 2 from loadImage's editor launch; a null
        // data intent on request 1 is ignored and fires no cancel event.
        if (requestCode == 1) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    val imageSource = ImageSource.create(data.data)
                    // Only sources the decoder reports as supported are loaded; anything else
                    // shows a toast and counts as a cancelled photo-roll pick.
                    if (imageSource.isSupportedImage) {
                        val imageUri = data.data
                        loadImage(imageUri)
                    } else {
                        Toast.makeText(AppContext2.getAppContext(), LicenseStrings.UNSUPPORTED_IMAGE, Toast.LENGTH_LONG)
                            .show()
                        cameraState.firePhotoRollCanceled()
                    }
                } else {
                    cameraState.firePhotoRollCanceled()
                }
            }
        } else if (requestCode == 2) {
            // The editor's result code and intent are passed unchanged to this activity's caller,
            // and this screen closes.
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme from UiConfigTheme is applied before setContentView, so the layout inflates
        // with it.
        setTheme(stateHandler.getSettingsModel(UiConfigTheme::class.java).theme)

        setContentView(R.layout.activity_camera_preview)
        bindViews()
        hideHandler.setCallback { if (resumed) fadeSlider(false, false) }

        intensitySlider = findViewById(R.id.intensitySlider)
        intensitySlider?.apply {
            // The intensity runs from 0 to 1 in 255 steps; both the value and the snap point start
            // at the current filter's baseScale, and the neutral point starts at its scale.
            setRange(0f, 1f)
            setSteps(255)
            val value = filterSettings.filter.baseScale
            setValue(value)
            setSnapValue(value)
            setNeutralStartPoint(filterSettings.filter.scale)

            setOnSeekBarChangeListener(this@CameraPreviewActivity)
        }

        // Without the FILTER feature the list is hidden and gets no adapter; otherwise the item
        // matching the current filter's itemId is preselected.
        if (!SettingsHolder.PESDK.hasFeature(Feature.FILTER)) {
            filterList?.visibility = View.GONE
        } else {
            val filterAdapter = PanelItemAdapter()
            val settings = getAssetConfig()
                .getSettingsModel(UiConfigFilter::class.java) as UiConfigFilter
            val availableFilterList = settings.filterList
            filterAdapter.setItemsAnimated(availableFilterList, false)
            filterAdapter.setItemClickListener(this)
            val dataSource = availableFilterList.findItemById(filterSettings.filter.itemId)

            filterAdapter.selectItem(dataSource)
            filterList?.adapter = filterAdapter
        }
        // If reading the camera source fails, the trace is printed and cameraSource stays null, so
        // onStart and onStop skip the source callbacks.
        try {
            cameraSource = stateHandler.getSettingsInstance(CameraSettings::class.java).cameraSource
            CameraController.getInstance().setCameraSource(cameraSource)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        // Cleared first so a pending hide callback arriving during teardown does no animation.
        resumed = false
        cameraView?.apply {
            stopPreview()
            // Detaching the listener stops onStateChanged from touching views while the activity
            // is paused.
            setOnStateChangeListener(null)
        }
        ActivityResources.getInstance().release()
        Thread.currentThread().priority = originalPrio
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // A fresh CameraPreview is built on each resume and handed to the view before the modes
        // are set.
        preview = CameraPreview(this).also { cameraView?.setPreview(it) }
        cameraView?.setCameraFacing(cameraState.cameraFacing)
        // setCameraMode returns the mode actually applied, so the toggle is checked only when HDR
        // really took effect, not merely when it was requested.
        hdrToggle?.isChecked =
            CameraMode.HDR == cameraView?.setCameraMode(if (cameraState.isHdrOn) CameraMode.HDR else CameraMode.AUTO)
        setFlashMode(cameraState.flashMode)
        resumed = true
        // The current priority is saved before the boost so onPause can restore exactly this
        // value.
        originalPrio = Thread.currentThread().priority
        Thread.currentThread().priority = Thread.MAX_PRIORITY
        cameraView?.run {
            // The listener is attached before startPreview so state changes caused by starting the
            // preview reach onStateChanged.
            setOnStateChangeListener(this@CameraPreviewActivity)
            startPreview()
        }
    }

    override fun onStart() {
        // The camera source gets its start notice before the base class's onStart, and its stop
        // notice before onStop below.
        cameraSource?.onActivityStart()
        super.onStart()
    }

    override fun onStop() {
        cameraSource?.onActivityStop()
        super.onStop()
    }

    /**
     * Toggles BACK to FRONT and FRONT to BACK, treating any other facing as BACK. It stores the
     * facing that setCameraFacing returns, which may differ from the one requested, so onResume
     * restores what the camera really used.
     */
    open fun onSwitchCamera(view: View?) {
        if (cameraView == null) {
            return
        }
        val actualCameraFacing = cameraView!!.cameraFacing
        val newCameraFacing: CameraFacing
        when (actualCameraFacing) {
            CameraFacing.BACK -> newCameraFacing = cameraView!!.setCameraFacing(CameraFacing.FRONT)
            CameraFacing.FRONT -> newCameraFacing = cameraView!!.setCameraFacing(CameraFacing.BACK)
            else -> newCameraFacing = cameraView!!.setCameraFacing(CameraFacing.FRONT)
        }
        cameraState.cameraFacing = newCameraFacing
    }

    open fun onTakePicture(view: View?) {
        // The take event fires before capture starts; the result comes back through
        // onPictureTaken.
        cameraState.firePictureTake()
        cameraView?.takePicture(this)
    }

    open fun onToggleFlashLight(view: View?) {
        if (cameraView == null) {
            return
        }
        val actualFlashMode = cameraView!!.flashMode

        // Cycles AUTO to OFF, OFF to ON and ON to AUTO; an unknown mode goes to ON. A null result
        // from a missing view is stored as OFF.
        val newFlashMode = when (actualFlashMode) {
            FlashMode.AUTO -> setFlashMode(FlashMode.OFF)
            FlashMode.ON -> setFlashMode(FlashMode.AUTO)
            FlashMode.OFF -> setFlashMode(FlashMode.ON)
            else -> setFlashMode(FlashMode.ON)
        }
        cameraState.flashMode = newFlashMode ?: FlashMode.OFF
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The fullscreen layout flags are applied again each time the window regains focus, so the
        // camera view stays full screen after dialogs or the system UI.
        if (hasFocus) {
            cameraView
                ?.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
                )
        }
    }

    /**
     * After the image saving is done,
     * this method will be called to write the result
     */
    open fun exportResult(sourceImageUri: Uri?, resultImageUri: Uri?) {
        // Builds the ExportResult on a worker thread, with the product, a settings dump and both
        // URIs, then finishes the export progress, sets RESULT_OK and closes on the UI thread.
        ThreadUtils.getWorker()
            .addTask(object : ThreadUtils.NamedTask("OnResultSaving") {
                override fun run() {
                    val data = ExportResult.Builder(ExportResult.Status.EXPORT_DONE).apply {
                        setProduct(SettingsHolder.PESDK)
                        setSettingsList(stateHandler.createSettingsListDump())
                        setSourceUri(sourceImageUri)
                        setResultUri(resultImageUri) // Set image result path
                    }

                    // Deliver the result on the UI thread
                    runOnUiThread {
                        stateHandler.getSettingsInstance(ProgressState::class.java).finishExport()
                        setResult(Activity.RESULT_OK, data.toIntent())
                        finish()
                    }
                }
            })
    }

    /**
     * A null item, or one whose data does not resolve against the Filter asset list, leaves
     * everything unchanged.
     */
    override fun onItemClick(item: ClickableItem?) {
        if (item == null) return
        val filterAssets = stateHandler.getSettingsModel(AssetConfig::class.java).getAssetList(Filter::class.java)
        val newFilter = item.getData(filterAssets) ?: return

        val oldFilter = filterSettings.filter
        val newIntensity = newFilter.baseScale

        intensitySlider?.setSnapValue(newIntensity)

        // The slider animates only when baseScale changes; for example, going from a filter at
        // 0.75 to one at 0.5 stores 0.5 and animates both value and neutral point. With an equal
        // baseScale, only the neutral point is set, without animation.
        if (newIntensity != oldFilter.baseScale) {
            intensitySlider?.setSnapValue(newIntensity)
            filterSettings.setFilterIntensity(newIntensity)
            animateSlider(newIntensity, newFilter.scale)
        } else {
            intensitySlider?.setNeutralStartPoint(newFilter.scale)
        }

        filterSettings.filter = newFilter
        filterList?.scrollItemToVisibleArea(item)
        // The slider is shown only for marked filters, and the hide timer is restarted either way.
        fadeSlider(newFilter.isMarked, false)
        hideHandler.schedule(3000)
    }

    open fun openGallery(button: GalleryButton?) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))

        try {
            startActivityForResult(intent, 1)
            // fireReady runs only after the picker launched; if no app can handle the intent, the
            // toast shows instead and no event fires.
            cameraState.fireReady()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                AppContext2.getAppContext(),
                R.string.permission_gallery_missing,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    open fun setHdrEnabled(hdrToggle: ToggleButton?, isChecked: Boolean) {
        // Only the camera is switched here; CameraState and the toggle are brought in line later,
        // when onStateChanged reports the mode.
        cameraView?.setCameraMode(if (isChecked) CameraMode.HDR else CameraMode.AUTO)
    }

    override fun onPictureTaken(imageUri: Uri) {
        cameraState.firePictureTaken()
        loadImage(imageUri)
    }

    /**
     * The chosen image becomes the LoadSettings source. With doOpenEditorAfterCapture, the editor
     * opens on a settings dump under request 2; otherwise the same URI is exported as both source
     * and result.
     */
    private fun loadImage(uri: Uri?) {
        val stateHandler = stateHandler
        (stateHandler[LoadSettings::class] as LoadSettings).source = uri
        if ((stateHandler[CameraSettings::class] as CameraSettings).doOpenEditorAfterCapture) {
            val settingsList = stateHandler.createSettingsListDump()
            val editorBuilder = EditorBuilder(this)
            editorBuilder.withSettingsList(settingsList)
            editorBuilder.startActivityForResult(this, 2)
        } else {
            exportResult(uri, uri)
        }
    }

    private fun setFlashMode(newMode: FlashMode): FlashMode? {
        // Returns the mode the camera actually applied, or null when there is no camera view.
        return cameraView?.setFlashMode(newMode)
    }

    /**
     * Fades alpha from its current value, so a fade interrupted midway continues smoothly. Showing
     * the slider also schedules the hide after 3000 ms, and delayed adds a 300 ms start delay.
     */
    private fun fadeSlider(visible: Boolean, delayed: Boolean) {
        val slider: View = intensitySlider ?: return
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(ObjectAnimator.ofFloat(slider, "alpha", slider.alpha, if (visible) 1f else 0f))
        if (visible) {
            hideHandler.schedule(3000)
        }
        animatorSet.addListener(VisibilityAnimatorListener(slider))
        if (delayed) {
            animatorSet.startDelay = 300L
        }
        animatorSet.start()
    }

    /**
     * ObjectAnimator drives "neutralStartPoint" and "value" by property name, so SeekSlider needs
     * matching setters for those names; both properties animate together from their current
     * values.
     */
    private fun animateSlider(intensity: Float, neutralPoint: Float) {
        val slider = intensitySlider ?: return
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(slider, "neutralStartPoint", slider.neutralStartPoint, neutralPoint),
            ObjectAnimator.ofFloat(slider, "value", slider.value, intensity)
        )
        animatorSet.start()
    }

    companion object
}
