package asset

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import blend.BlendMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import res.Drawables

/**
 * This class represents a complete overlay configuration.<br>
 * It stores information about the source of the overlay image asset and
 * how the user can use this asset.<br>
 * <br>
 * **This class can not be altered after it was instantiated**
 */
open class OverlayAsset : MediaItem {

    /**
     * Reference to the overlay image.
     */
    val overlaySource: ImageSource

    /**
     * The default blend mode which should be used with this asset.
     */
    var blendMode = BlendMode.NORMAL
        private set

    /**
     * The default intensity of the overlay.
     */
    var intensity = 0.5f
        private set


    /**
     * The read order of source, intensity, then blend mode must match writeToParcel.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        overlaySource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        intensity = parcel.readFloat()
        // The mode is stored by ordinal, so reordering BlendMode constants changes how stored
        // assets are read back.
        blendMode = BlendMode.values()[parcel.readInt()]
    }

    /**
     * Simple Default `OverlayAsset` builder
     *
     * @param overlaySource The ImageSource information of the overlay image.
     * @param defaultIntensity     The default illtensity in percent between 0.0f and 1.0f.
     */
    constructor(
        @NonNull id: String?,
        overlaySource: ImageSource,
        defaultBlendMode: BlendMode,
        defaultIntensity: Float
    ) : super(id!!) {
        this.overlaySource = overlaySource
        blendMode = defaultBlendMode
        intensity = defaultIntensity
    }

    /**
     * Simple Default `OverlayAsset` builder
     *
     * @param overlayResId The resource id of the overlay image.
     * @param defaultIntensity     The default illtensity in percent between 0.0f and 1.0f.
     */
    constructor(
        @NonNull id: String?,
        @DrawableRes overlayResId: Int,
        defaultBlendMode: BlendMode,
        defaultIntensity: Float
    ) : super(id!!) {
        val source = ImageSource.create(overlayResId)
        overlaySource = source
        blendMode = defaultBlendMode
        intensity = defaultIntensity
    }


    override val itemClass get() = OverlayAsset::class.java

    /**
     * Default describe contents method
     *
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the image source decides equality; blend mode and intensity are ignored, matching
     * hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        return (other as OverlayAsset).let {
            overlaySource == it.overlaySource
        }
    }

    override fun hashCode(): Int {
        return overlaySource.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        super.writeToParcel(parcel, i)
        parcel.writeParcelable(overlaySource, i)
        parcel.writeFloat(intensity)
        parcel.writeInt(blendMode.ordinal)
    }

    companion object {
        /**
         * Default `OverlayAsset` for which displaying no Overlay.
         */
        @JvmField
        val NONE = OverlayAsset(
            "imgly_overlay_none",
            Drawables.overlayNone,
            BlendMode.NORMAL,
            1.0f
        )

        /**
         * Default `Creator` for this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OverlayAsset?> =
            object : Parcelable.Creator<OverlayAsset?> {
                override fun createFromParcel(`in`: Parcel): OverlayAsset? {
                    return OverlayAsset(
                        `in`
                    )
                }

                override fun newArray(size: Int): Array<OverlayAsset?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
