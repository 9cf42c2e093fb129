package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import asset.FrameAsset
import ly.img.android.pesdk.backend.layer.FrameLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import license.Feature

/**
 * Use these settings to control the content & scaling of a [FrameLayer].
 */
open class FrameSettings : AbsLayerSettings {
    // region Parcelable
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameSettings> {
            override fun createFromParcel(source: Parcel) = FrameSettings(source)
            override fun newArray(size: Int): Array<FrameSettings?> = arrayOfNulls(size)
        }

        /**
         * The scale returned by [getScale].
         */
        @JvmField
        var defaultScale = 1.1f
    }

    /**
     * @suppress
     */
    constructor() : super()
    /**
     * @suppress
     */
    constructor(parcel: Parcel) : super(parcel)
    // endregion

    // region Settings

    private var frameConfigValue by settingsProperty(FrameAsset.NONE, RevertStrategy.PRIMITIVE, true)

    /**
     * The group id of the current [FrameAsset], used as hash code.
     */
    private var groupId by settingsProperty(-1, RevertStrategy.PRIMITIVE, true)

    /**
     * The overlay frame scaling.
     * Changing the value has no effect on the underlying image.
     */
    var frameScale by settingsProperty(0f, RevertStrategy.PRIMITIVE, true, "FrameSettings.FRAME_SCALE")

    /**
     * The overlay opacity value.
     */
    var frameOpacity by settingsProperty(1f, RevertStrategy.PRIMITIVE, true, "FrameSettings.FRAME_OPACITY")

    /**
     * The actually used frame config.
     */
    var frameConfig: FrameAsset
        get() = frameConfigValue
        /**
         * Sets the overlay content.
         *
         * @param value either [FrameAsset.NONE] to indicate no use of any frame or a frame asset.
         */
        set(value) {
            // Store the asset before deriving the scale and group id from it, so listeners to the
            // config event see consistent values.
            frameConfigValue = value
            // Sets the scaling of the overlay to its default value relative to the image
            frameScale = value.relativeScale
            // The group id becomes the hash code, so changing the frame changes how this object
            // hashes inside hashed collections.
            groupId = value.groupId
            notifyChanged("FrameSettings.FRAME_CONFIG")
        }

    /**
     * @return Returns always [defaultScale].
     */
    override fun getScale(): Float {
        // Ignores frameScale and the frame asset; every instance reports the shared, mutable
        // companion value (1.1 by default).
        return defaultScale
    }

    override fun isUiVisible(): Boolean {
        return true
    }

    /**
     * Returns if the frame feature is enabled.
     */
    final override fun isAllowed(): Boolean {
        return isConfigEnabled(Feature.FRAME)
    }

    override fun getLayerName(): String? = "imgly_tool_frame"

    override fun getLayerStateId(): Int? = 0

    override fun createLayer(): FrameLayer {
        return FrameLayer(stateHandler, this)
    }

    /**
     * Attach this [FrameSettings] to a stateHandler and save the state to the history.
     */
    override fun attachToHandler(stateHandler: StateHandler) {
        super.attachToHandler(stateHandler)
        // Records the state right after attaching so history starts with the current frame and an
        // undo has a base to return to.
        saveToHistory()
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * @suppress
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two FrameSettings of the same class are equal when their frame content matches; hashCode
        // depends on groupId.
        if (javaClass != other?.javaClass) return false
        other as FrameSettings
        return groupId == other.groupId &&
            frameConfig == other.frameConfig &&
            frameScale == other.frameScale &&
            frameOpacity == other.frameOpacity
    }

    /**
     * @suppress
     */
    override fun hashCode(): Int {
        return groupId
    }
}
