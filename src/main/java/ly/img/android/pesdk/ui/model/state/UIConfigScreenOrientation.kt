package ly.img.android.pesdk.ui.model.state

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Holds the orientation mode; changing mode sends
 * "UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE".
 */
open class UIConfigScreenOrientation @JvmOverloads constructor(_parcel: Parcel? = null) : ImglySettings(_parcel) {

    /**
     * Default mode is [Mode.MANIFEST]
     */
    var mode by DelegatedProperty(Mode.MANIFEST, Mode::class.java, RevertStrategy.NONE, true,
            arrayOf("UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE"))

    /**
     * Nullable, with null meaning no manifest orientation has been recorded yet.
     */
    internal var manifestValue by DelegatedProperty(null as Int?, Int::class.javaObjectType, RevertStrategy.NONE)

    /**
     * Define the screen orientation.
     */
    enum class Mode(val activityInfoId: Int) {
        /**
         * Locks the screen to portrait orientation.
         */
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),

        /**
         * Locks the screen to landscape orientation.
         */
        LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),

        /**
         * Let the device decides how to rotate.
         */
        SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),

        /**
         * Locks the screen to its current orientation.
         */
        LOCKED(ActivityInfo.SCREEN_ORIENTATION_LOCKED),


        /**
         * Use what is set in the manifest file for this Activity
         */
        MANIFEST(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    /**
     * Parcelable creator; createFromParcel rebuilds the settings through the parcel constructor.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UIConfigScreenOrientation> = object : Parcelable.Creator<UIConfigScreenOrientation> {
            override fun createFromParcel(source: Parcel) = UIConfigScreenOrientation(source)

            override fun newArray(size: Int) = arrayOfNulls<UIConfigScreenOrientation>(size)
        }
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()
}
