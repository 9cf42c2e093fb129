/*
 * Keeps the camera screen's state. Facing, flash mode and HDR are read from and written to pref
 * objects, and each write is followed by a named change event. The fire methods only emit events
 * (ready, filter panel, photo roll and the two picture steps), so listeners learn of UI actions
 * through the same notifyChanged path. prepareOutput reads CameraSettings from the same state tree
 * and fills outputUri before calling back, so outputUri should be read only after onSuccess.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.camera.CameraFacing
import app.camera.FlashMode
import constant.ExportFormat
import constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.BooleanPref
import ly.img.android.pesdk.utils.EnumPref
import ly.img.android.pesdk.utils.ExportUtils
import ly.img.android.pesdk.utils.PrefUtils
import java.io.File
import java.io.IOException

open class CameraState(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Starts null and is filled by prepareOutput for the chosen output type.
     */
    var outputUri: Uri? = null

    private val cameraFacingPref = EnumPref<CameraFacing>(PrefKey.CAMERA_FACING)

    open var cameraFacing: CameraFacing
        get() = cameraFacingPref.get()
        set(value) {
            // The pref is written before the event is sent, so a listener that reads cameraFacing
            // sees the new value; flash and HDR follow the same order.
            cameraFacingPref.set(value)
            notifyChanged("CameraState.CAMERA_FACE_SWITCH")
        }

    private val flashModePref = EnumPref<FlashMode>(PrefKey.FLASH_MODE)

    open var flashMode: FlashMode
        get() = flashModePref.get()
        set(value) {
            flashModePref.set(value)
            notifyChanged("CameraState.FLASH_MODE")
        }

    private val hdrPref = BooleanPref(PrefKey.HDR_ON)
    open var isHdrOn: Boolean
        get() = hdrPref.get()
        set(value) {
            hdrPref.set(value)
            notifyChanged("CameraState.HDR_MODE")
        }

    /**
     * Always reports no changes, whatever facing, flash or HDR hold.
     */
    override fun hasChanges(): Boolean {
        return false
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * A result of 0 tells the Parcelable contract that no special objects, such as file
     * descriptors, are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    open fun fireReady() {
        notifyChanged("CameraState.IS_READY")
    }

    open fun fireFilterPanelOpen() {
        notifyChanged("CameraState.FILTER_PANEL_OPEN")
    }

    open fun fireFilterPanelClose() {
        notifyChanged("CameraState.FILTER_PANEL_CLOSE")
    }

    open fun firePhotoRollOpen() {
        notifyChanged("CameraState.PHOTO_ROLL_OPEN")
    }

    open fun firePhotoRollCanceled() {
        notifyChanged("CameraState.PHOTO_ROLL_CANCELED")
    }

    open fun firePictureTake() {
        notifyChanged("CameraState.PICTURE_TAKE")
    }

    open fun firePictureTaken() {
        notifyChanged("CameraState.PICTURE_TAKEN")
    }

    /**
     * Picks the target from CameraSettings.outputType. TEMP and USER_URI call onSuccess at once,
     * while GALLERY_URI leaves both callbacks to the export callback.
     */
    open fun prepareOutput(activity: Activity, onError: () -> Unit, onSuccess: () -> Unit) {
        val s = getStateByKey(CameraSettings::class)
        when (s.outputType) {
            OutputType.TEMP -> try {
                // createTempFile inserts a unique part between prefix and suffix, for example
                // imgly_123.jpg, in the system temp directory.
                outputUri = Uri.fromFile(File.createTempFile("imgly_", ".jpg"))
                onSuccess()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            OutputType.USER_URI -> {
                outputUri = s.outputUri; onSuccess()
            }
            OutputType.GALLERY_URI -> {
                // An empty folder is passed when none is set. Without an output name, the current
                // time in milliseconds is used, for example "1700000000000", before
                // outputNameTransform is applied.
                ExportUtils.export(
                    activity,
                    ExportFormat.IMAGE_JPEG,
                    s.outputFolder ?: "",
                    (s.outputName
                            ?: System.currentTimeMillis().toString())
                        .let(SaveSettings.outputNameTransform)
                ) {
                    outputUri = it
                    // Within this method, a null Uri from the export is the only path to onError.
                    if (outputUri == null) onError() else onSuccess()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Each constant's name becomes the pref key and its argument the initial value: HDR off, flash
     * AUTO and the back camera.
     */
    private enum class PrefKey(value: Any) : PrefUtils.Pref {
        HDR_ON(false),
        FLASH_MODE(FlashMode.AUTO),
        CAMERA_FACING(CameraFacing.BACK);

        override val prefEntry: PrefUtils.PrefEntry = PrefUtils.PrefEntry(name, value)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CameraState> {
            override fun createFromParcel(source: Parcel): CameraState {
                return CameraState(source)
            }

            override fun newArray(size: Int): Array<CameraState?> {
                return arrayOfNulls(size)
            }
        }
    }

}
