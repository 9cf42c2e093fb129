/*
 * Holds one boolean setting that the user can flip. The history keeps its value directly, and
 * CREATOR rebuilds the object from a Parcel through the constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Whether the background of the edited image is removed (the main menu's option 4).
 */
class BackgroundRemovalSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Defaults to false. With PRIMITIVE, the Boolean itself is stored in the history, with no
     * copy.
     */
    var removeBackground: Boolean by ImglySettings.SettingValue(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("BackgroundRemovalSettings.REMOVE_BACKGROUND"), null, null, null, null, null
    )

    /**
     * Each call inverts the current value through the delegate, so two calls in a row restore the
     * starting value.
     */
    fun toggleRemoveBackground() {
        removeBackground = !removeBackground
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BackgroundRemovalSettings> = object : Parcelable.Creator<BackgroundRemovalSettings> {
            // Passes the Parcel to the constructor, which restores the stored value.
            override fun createFromParcel(source: Parcel) = BackgroundRemovalSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<BackgroundRemovalSettings>(size)
        }
    }
}
