/*
 * Holds the Giphy settings as ImglySettings values. They start at null, apart from a cell ratio of
 * 1 and a column count of 5, and the settings as a whole are never reported as changed. An
 * instance is created empty or from a Parcel, which the constructor hands to ImglySettings.
 */
package ly.img.android.pesdk.giphy.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The Giphy sticker category's settings: the API key and the filters of its queries, the grid it
 * shows the results in, and the last search term.
 */
class GiphySettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var apiKey: String? by ImglySettings.SettingValue(
        null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    var rating: String? by ImglySettings.SettingValue(
        null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    var language: String? by ImglySettings.SettingValue(
        null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    /**
     * Float::class.javaObjectType names the boxed java.lang.Float rather than the primitive float;
     * Int below is handled the same way.
     */
    var internalGridCellRatio: Float by ImglySettings.SettingValue(
        1f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    var internalGridColumnCount: Int by ImglySettings.SettingValue(
        5, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    var searchTerm: String? by ImglySettings.SettingValue(
        null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * Always false, whatever the values are set to.
     */
    override fun hasChanges() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiphySettings> = object : Parcelable.Creator<GiphySettings> {
            override fun createFromParcel(source: Parcel) = GiphySettings(source)
            override fun newArray(size: Int) = arrayOfNulls<GiphySettings>(size)
        }
    }
}
