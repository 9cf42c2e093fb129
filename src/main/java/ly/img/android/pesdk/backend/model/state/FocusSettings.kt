package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.layer.FocusLayer
import ly.img.android.pesdk.backend.layer.base.LayerBehavior
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import license.Feature
import ly.img.android.pesdk.utils.clamp

/**
 * The settings part of the [FocusLayer]. This holds the [MODE],
 * position and style of the [FocusLayer].
 */
open class FocusSettings : AbsLayerSettings {
    // region Parcelable
    companion object {
        /**
         * Static field named CREATOR is what the Android Parcelable contract looks up by
         * reflection when restoring this class from a parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FocusSettings?> = object : Parcelable.Creator<FocusSettings?> {
            override fun createFromParcel(source: Parcel) = FocusSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FocusSettings?>(size)
        }

        /**
         * Lower bound for the inner radius, so the radius can never reach zero.
         */
        private val EPSILON = 0.01
    }

    constructor() : super()
    protected constructor(parcel: Parcel) : super(parcel)
    // endregion

    enum class MODE {
        NO_FOCUS, RADIAL, MIRRORED, LINEAR, GAUSSIAN
    }

    // region Settings
    /**
     * The angle of the focus.
     */
    var focusAngle by settingsProperty<Float>(0f, RevertStrategy.PRIMITIVE, true)
        private set

    /**
     * The x position in normalized coordinates.
     */
    var focusX by settingsProperty<Double>(0.5, RevertStrategy.PRIMITIVE, true)
        private set

    /**
     * The y position in normalized coordinates.
     */
    var focusY by settingsProperty<Double>(0.5, RevertStrategy.PRIMITIVE, true)
        private set

    private var focusInnerRadiusValue by settingsProperty<Double>(0.25, RevertStrategy.PRIMITIVE, true)
    private var focusOuterRadiusValue by settingsProperty<Double>(0.5, RevertStrategy.PRIMITIVE, true)

    /**
     * The intensity of the focus gradient.
     */
    var intensity by settingsProperty(0.5f, RevertStrategy.PRIMITIVE, true, "FocusSettings.INTENSITY")

    /**
     * The focus mode of the focus.
     * Default is [MODE.NO_FOCUS]
     */
    var focusMode by settingsProperty(MODE.NO_FOCUS, RevertStrategy.PRIMITIVE, true, "FocusSettings.MODE")
    // endregion

    /**
     * returns if the [FocusLayer] is allowed to use.
     */
    final override fun isAllowed(): Boolean = isConfigEnabled(Feature.FOCUS)

    override fun isUiVisible(): Boolean = true

    /**
     * Set the center [focusX] and [focusY] point of focus in normalized units.
     * Also set the edges of the focus area as [focusAngle],
     * [focusInnerRadius] - [where the gradient starts] and
     * [focusOuterRadius] - [where the gradient ends].
     * @return Returns self
     */
    fun setFocus(
            focusX: Double,
            focusY: Double,
            focusAngle: Float,
            focusInnerRadius: Double,
            focusOuterRadius: Double
    ) = apply {
        this.focusX = focusX
        this.focusY = focusY
        this.focusAngle = focusAngle
        focusInnerRadiusValue = focusInnerRadius
        // Ratio of outer to inner radius; multiplying back yields focusOuterRadius again, for
        // example 0.5 / 0.25 = 2.0 and 0.25 * 2.0 = 0.5. A zero inner radius gives an infinite or
        // NaN ratio.
        val relative = focusOuterRadius / focusInnerRadius
        focusOuterRadiusValue = if (relative.isFinite()) focusInnerRadius * relative else focusOuterRadius
        // Position and radius changes are reported as separate events, and both fire on every call
        // even if a value is unchanged.
        notifyChanged("FocusSettings.POSITION")
        notifyChanged("FocusSettings.GRADIENT_RADIUS")
    }

    /**
     * Returns the inner radius in normalized coordinates
     */
    fun clampedInnerRadius() = focusInnerRadiusValue.clamp(min = EPSILON, max = 1.5)

    /**
     * Returns the outer radius in normalized coordinates
     */
    fun clampedOuterRadius() = focusOuterRadiusValue.clamp(min = clampedInnerRadius() + intensity / 20, max = 2.5)

    /**
     * Null name: this layer offers no named tool entry, unlike the frame layer.
     */
    override fun getLayerName(): String? = null

    /**
     * Identify the Settings
     */
    override fun getLayerStateId(): Int? = 0

    /**
     * Create a new Layer
     */
    override fun createLayer(): LayerBehavior = FocusLayer(stateHandler)

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }
}
