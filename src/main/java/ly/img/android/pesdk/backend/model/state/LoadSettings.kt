package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * A settings class to config to load all other previews.
 *
 */
open class LoadSettings : ImglySettings {
    companion object {
        /**
         * Create a uri that describes a video composition.
         *
         * @param width width of the composer output.
         * @param height height of the composer output.
         * @param framesPerSecond frame rate for composer.
         */
        fun createCompositionUri(width: Int, height: Int, framesPerSecond: Int): Uri {
            // Encodes the output size and frame rate as query parameters; for example 1920, 1080,
            // 30 gives width=1920&height=1080&fps=30.
            return Uri.parse("VESDK://composition_video?width=$width&height=$height&fps=$framesPerSecond")
        }

        @JvmField
        val CREATOR: Parcelable.Creator<LoadSettings> = object : Parcelable.Creator<LoadSettings> {
            override fun createFromParcel(source: Parcel): LoadSettings {
                return LoadSettings(source)
            }

            // Parcelable contract requires a typed array factory; the elements start out null.
            override fun newArray(size: Int): Array<LoadSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    // region Parcelable
    /**
     * @suppress
     */
    constructor() : super()

    /**
     * @suppress
     */
    protected constructor(parcel: Parcel) : super(parcel)
    // endregion

    // region Settings

    /**
     * The source uri to load.
     */
    var source: Uri? by settingsProperty<Uri?>(null, RevertStrategy.PRIMITIVE, false, "LoadSettings.SOURCE")

    /**
     * This always returns false.
     * @return Returns if this settings changed so it needs to be stored
     */
    override fun hasChanges(): Boolean = false

    /**
     * Copying is delegated entirely to the superclass; this class adds no fields of its own to
     * copy.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }
    // endregion
}
