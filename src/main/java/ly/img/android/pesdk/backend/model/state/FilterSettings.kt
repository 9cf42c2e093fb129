/*
 * Keeps the filter tool's chosen filter asset and its intensity as delegated settings that are
 * tracked in the history, and each change is announced through its "FilterSettings.*" event. The
 * tool is allowed only when the filter feature is enabled. Intensity is clamped to the range 0 to
 * 1, attaching to a handler saves the starting state to the history, and CREATOR rebuilds an
 * instance from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import filter.Filter as FilterAsset
import license.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ClampUtils

/**
 * This [ImglySettings] contains all changes of the settings of the filter tool.
 */
@Suppress("RedundantVisibilityModifier")
open class FilterSettings : ImglySettings {
    final override fun isAllowed() = isFeatureAllowed(Feature.FILTER)


    /**
     * Defaults to FilterAsset.NONE; changes send "FilterSettings.FILTER".
     */
    private var filterValue: FilterAsset by ImglySettings.Delegate(
        FilterAsset.NONE, FilterAsset::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("FilterSettings.FILTER"), null, null, null, null, null
    )

    var filter: FilterAsset
        set(value) {
            filterValue = value
        }
        get() = filterValue

    /**
     * Defaults to 1; the boxed Float type is passed for the delegate.
     */
    private var filterIntensityValue: Float by ImglySettings.Delegate(
        1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("FilterSettings.INTENSITY"), null, null, null, null, null
    )

    public override fun clone() = super.clone()

    fun getFilterIntensity(): Float {
        return filterIntensityValue
    }

    /**
     * Values out of range are pinned: 1.5 is stored as 1 and -0.2 as 0.
     */
    fun setFilterIntensity(intensity: Float) {
        filterIntensityValue = ClampUtils.clamp(intensity, 0f, 1f)

    }
    constructor() : super()
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Saving right after attaching records the starting values as a history entry.
     */
    override fun attachToHandler(stateHandler: StateHandler) {
        super.attachToHandler(stateHandler)
        saveToHistory()
    }

    companion object {
        /**
         * Used by Parcelable to restore instances through the protected Parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FilterSettings> = object : Parcelable.Creator<FilterSettings> {
            override fun createFromParcel(source: Parcel) = FilterSettings(source)
            override fun newArray(size: Int): Array<FilterSettings?> = arrayOfNulls(size)
        }
    }

}
