/*
 * Holds the editor's twelve color adjustment values as delegated Float properties. Each one is
 * declared with its own event name plus the shared PREVIEW_DIRTY name, which ties a change both to
 * the preview and to its specific listeners. Use is gated through isAllowed on the ADJUSTMENTS
 * feature config. resetAdjustments writes back every declared initial value, and the protected
 * Parcel constructor together with CREATOR rebuilds an instance from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import license.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class ColorAdjustmentSettings : ImglySettings {

    /**
     * Gamma is the only adjustment that starts at 1 rather than 0. Float::class.javaObjectType
     * passes the boxed java.lang.Float class, so the delegate is given an object type.
     */
    var gamma: Float by DelegatedProperty(
        1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.GAMMA", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )
    /**
     * The remaining eleven properties repeat this pattern: an initial 0, their own event name and
     * PREVIEW_DIRTY.
     */
    var blacks: Float by DelegatedProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.BLACKS", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )
    var whites: Float by DelegatedProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.WHITES", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )
    var shadow: Float by DelegatedProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.SHADOW", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )
    var clarity: Float by DelegatedProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.CLARITY", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )
    var exposure: Float by DelegatedProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.EXPOSURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )
    var contrast: Float by DelegatedProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.CONTRAST", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )
    var highlight: Float by DelegatedProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.HIGHLIGHT", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )
    var sharpness: Float by DelegatedProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.SHARPNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )
    var saturation: Float by DelegatedProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.SATURATION", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )
    var brightness: Float by DelegatedProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.BRIGHTNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )
    var temperature: Float by DelegatedProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("ColorAdjustmentSettings.TEMPERATURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"),
        null, null, null, null, null
    )

    /**
     * Being final stops subclasses from dropping the ADJUSTMENTS check.
     */
    protected final override fun isAllowed() = isConfigEnabled(Feature.ADJUSTMENTS)

    /**
     * Creates a fresh instance; the protected Parcel constructor is reached through CREATOR
     * instead.
     */
    constructor() : super()
    @Suppress("RedundantVisibilityModifier", "unused")
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Writes each property back to the initial value given to its DelegatedProperty: gamma 1 and
     * the other eleven 0. Any property added above must also be added here, or a reset leaves it
     * unchanged.
     */
    fun resetAdjustments() {
        gamma = 1F
        blacks = 0F
        whites = 0F
        shadow = 0F
        clarity = 0F
        exposure = 0F
        contrast = 0F
        highlight = 0F
        sharpness = 0F
        saturation = 0F
        brightness = 0F
        temperature = 0F
    }

    /**
     * Overrides only to declare CloneNotSupportedException; the copy itself comes from
     * ImglySettings.clone.
     */
    @Throws(CloneNotSupportedException::class)
    @Suppress("RedundantVisibilityModifier", "unused")
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * Builds instances through the protected Parcel constructor. newArray returns an array of
         * nulls of the requested size, for example 3 gives [null, null, null].
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ColorAdjustmentSettings> = object : Parcelable.Creator<ColorAdjustmentSettings> {
            override fun createFromParcel(source: Parcel): ColorAdjustmentSettings {
                return ColorAdjustmentSettings(
                    source
                )
            }

            override fun newArray(size: Int): Array<ColorAdjustmentSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
