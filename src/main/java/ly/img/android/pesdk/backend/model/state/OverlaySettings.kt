package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import asset.OverlayAsset
import blend.BlendMode
import license.Feature
import ly.img.android.pesdk.backend.layer.OverlayLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.utils.ClampUtils

/**
 * Overlay state for the editor; the intensity goes through its clamping setter, while the asset
 * and blend mode are plain setting models.
 */
open class OverlaySettings(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    /**
     * The applied [OverlayAsset] option.
     */
    var overlayAsset by settingModel(
        OverlayAsset.NONE,
        RevertStrategy.PRIMITIVE,
        "OverlaySettings.BACKDROP"
    )

    /**
     * The [BlendMode] of the overlay
     *
     * @see BlendMode
     * @see BlendMode.NORMAL
     */
    var blendMode by settingModel(
        BlendMode.NORMAL,
        RevertStrategy.PRIMITIVE,
        "OverlaySettings.BLEND_MODE"
    )

    /**
     * The blending of an [OverlaySettings] option
     */
    private var overlayIntensity by settingModel(
        0.5f,
        RevertStrategy.PRIMITIVE,
        "OverlaySettings.INTENSITY"
    )

    /**
     * Returns the opacity of the applied [OverlayAsset] option.
     *
     * @return A number between 0 - 1 representing the blend of an overlay
     */
    fun getIntensity(): Float = overlayIntensity


    /**
     * Set the opacity of overlay addon
     *
     * @param intensity A number between 0 - 1 setting a new blend of an overlay
     */
    fun setIntensity(intensity: Float) {
        // Out-of-range input is clamped rather than rejected, so -0.2 is stored as 0 and 1.7 as 1.
        this.overlayIntensity = ClampUtils.clamp(intensity, 0f, 1f)
    }

    /**
     * Each call builds a new OverlayLayer bound to this settings object and the shared settings
     * handler.
     */
    override fun createLayer() = OverlayLayer(stateHandler, this)

    override fun getLayerStateId(): Int? = EditorShowState.defaultCanvasMode

    override fun isUiVisible(): Boolean {
        return true
    }

    override fun getScale(): Float {
        return 1f
    }

    override fun getLayerName(): String? {
        return null
    }

    /**
     * Final so subclasses cannot unlock the overlay without the OVERLAY feature.
     */
    final override fun isAllowed() = isFeatureAllowed(Feature.OVERLAY)

    companion object {
        // JvmField exposes CREATOR as a static field, which the Android Parcelable machinery looks
        // up.
        @JvmField
        val CREATOR: Parcelable.Creator<OverlaySettings> = object : Parcelable.Creator<OverlaySettings> {
            override fun createFromParcel(source: Parcel): OverlaySettings {
                return OverlaySettings(source)
            }

            override fun newArray(size: Int): Array<OverlaySettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
