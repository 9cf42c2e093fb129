/*
 * Tracks with one flag whether the smart stickers' data provider is running. startProvider sets
 * the flag and stopProvider clears it.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The smart stickers' data provider: it runs while the editor is in the foreground.
 */
class SmartStickerConfig @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * A plain field that only the two methods below change. Repeated calls just assign the same
     * value again.
     */
    var isProviderRunning = false
        private set

    fun startProvider() {
        isProviderRunning = true
    }

    fun stopProvider() {
        isProviderRunning = false
    }

    /**
     * Always false, so starting or stopping the provider never counts as a user change.
     */
    override fun hasChanges() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmartStickerConfig> = object : Parcelable.Creator<SmartStickerConfig> {
            override fun createFromParcel(source: Parcel) = SmartStickerConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<SmartStickerConfig>(size)
        }
    }
}
