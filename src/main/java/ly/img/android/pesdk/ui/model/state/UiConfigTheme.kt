/*
 * Holds the style resource used as the editor's theme, by default R.style.Imgly_Theme from the
 * ly.img.android resources. getThemeResId and getThemeRes return the same value for callers that
 * use either name.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.R
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The theme of the editor's activities.
 */
class UiConfigTheme @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** The style resource of the theme. */
    var theme: Int by ImglySettings.SettingValue(
        R.style.Imgly_Theme, Int::class.javaObjectType, RevertStrategy.NONE, false,
        arrayOf("UiConfigTheme.THEME"), null, null, null, null, null
    )

    fun getThemeResId() = theme
    fun getThemeRes() = theme

    /**
     * Always false, even after theme has been set to another style.
     */
    override fun hasChanges() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {
            override fun createFromParcel(source: Parcel) = UiConfigTheme(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigTheme>(size)
        }
    }
}
