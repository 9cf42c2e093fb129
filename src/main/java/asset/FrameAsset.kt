package asset

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import app.frame.border.BorderStyle
import app.geometry.RectUtils
import size.ImageSize
import java.math.BigDecimal
import java.math.MathContext
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.DecimalComparison

/**
 * This class represents a complete frame configuration.<br>
 * It stores information about the source of the frame asset.
 * Or the configuration properties of an vector based frame.
 * Also it stores the necessary information how the frame can be used.<br>
 * <br>
 * **This class can not be altered after it was instantiated**
 */
open class FrameAsset : MediaItem {

    /**
     * Should the used vector frame be animated
     */
    val animated: Boolean

    /**
     * The ImageSource information of the frame image.
     */
    val frameSource: ImageSource?

    /**
     * The ImageSource information of the preview image.
     */
    val previewSource: ImageSource?

    /**
     * Information about the scale limits the asset has.
     */
    val scaledSource: CropRatioAsset?

    /**
     * Where in the frame image are the image limits.<br>
     * Falls back to the frame bounds when no limits are set.
     */
    var imageLimit: Rect?
        get() {
            // The limit is computed lazily on first read, so an asset with no limit reports the
            // full frame image bounds, and that result is then cached in the field.
            if (mImageLimit == null) {
                mImageLimit = computeFrameBounds()
            }
            return mImageLimit
        }
        private set(imageLimit) {
            mImageLimit = imageLimit
        }

    private var mImageLimit: Rect? = null
    /**
     * a group id to group assets together that should be changed together
     */
    val groupId: Int

    /**
     * Stores information about the used frame.
     */
    var frameConfig: BorderStyle? = null
        private set
    /**
     * Returns the relative size for the frame.
     */
    val relativeScale: Float
    /**
     * Whether this frame has a fixed size which shouldn't be adjusted even
     * when the LayerSize is changed.
     */
    val isScaleFixed: Boolean

    /**
     * Cached bounds of the frame image.
     */
    private var frameBounds: Rect? = null


    /**
     * Returns true if the asset does not include an image or config.
     *
     */
    val isEmpty: Boolean
        get() = frameSource == null && frameConfig == null

    /**
     * Returns `true` if the asset has a frame config or is empty.
     *
     */
    val isConfigured: Boolean
        get() = frameConfig != null || isEmpty

    /**
     * Returns `null` if the asset is configured.<br></br>
     * Otherwise, if a frame is used with is a no or free scale asset, this method returns
     * the relative image size of the image.<br></br>
     * If a fixed scale is used the (preferred) ratio is returned.
     *
     */
    val scale: BigDecimal?
        get() = when {
            isConfigured -> null
            // Without a fixed crop ratio the frame's own image limit decides the ratio; a 1200x800
            // limit gives 1.5.
            scaledSource == null || scaledSource.isFree -> computeAspectRatio()
            else -> scaledSource.ratio
        }

    /**
     * Returns `true` if no fixed crop ratio is set for this frame.
     *
     */
    val isScaleUnset: Boolean
        get() = (scaledSource == null || scaledSource.isFree)

    /**
     * The read order must match writeToParcel field for field; reordering either side corrupts
     * every field that follows.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        animated = parcel.readByte().toInt() != 0
        frameSource = parcel.readParcelable(ImageSource::class.java.classLoader)
        previewSource = parcel.readParcelable(ImageSource::class.java.classLoader)
        scaledSource = parcel.readParcelable(CropRatioAsset::class.java.classLoader)
        // The stored limit may be null here; the getter then computes it again from the frame
        // bounds.
        mImageLimit = parcel.readParcelable(Rect::class.java.classLoader)
        groupId = parcel.readInt()
        frameConfig = parcel.readParcelable(BorderStyle::class.java.classLoader)
        relativeScale = parcel.readFloat()
        isScaleFixed = parcel.readInt() != 0
        frameBounds = parcel.readParcelable(Rect::class.java.classLoader)
    }

    /**
     * Simple Default `FrameAsset` builder
     *
     * @param frameConfig     The configuration (border style) of this frame.
     * @param relativeScale   The relative size of this frame.
     * @param isScaleFixed    If this asset has a fixed sizes which shouldn't be adjusted even
     * when the LayerSize is changed
     * @param groupId         an group id to group assets together that should be changed together
     */
    private constructor(@NonNull id: String, frameConfig: BorderStyle?, relativeScale: Float, isScaleFixed: Boolean, groupId: Int) : super(id) {
        frameSource = null
        previewSource = null
        // Setting null defers the limit to the lazy getter, which falls back to the frame bounds.
        imageLimit = null
        scaledSource = null
        this.frameConfig = frameConfig
        this.isScaleFixed = isScaleFixed
        this.relativeScale = relativeScale
        animated = false
        this.groupId = groupId
    }

    /**
     * Simple Default `FrameAsset` builder
     *
     * @param frameConfig        The configuration (border style) of this frame.
     * @param fixedRelativeScale The relative size of this frame.
     * @param isScaleFixed       If this asset has a fixed sizes which shouldn't be adjusted even
     * when the LayerSize is changed
     */
    constructor(
        @NonNull id: String,
        frameConfig: BorderStyle?,
        fixedRelativeScale: Float,
        isScaleFixed: Boolean = false
    ) : this(id, frameConfig, fixedRelativeScale, isScaleFixed, Int.MIN_VALUE) {
    }

    /**
     * Computes the aspect ratio of the image limit.
     *
     * @return the aspect ratio of the frame.
     */
    fun computeAspectRatio(): BigDecimal {
        // The getter never returns null, so the assertion holds. A zero height, as with a frame
        // that has no image, makes the division throw ArithmeticException.
        val imageLimit = imageLimit!!
        return BigDecimal(imageLimit.width()).divide(
            BigDecimal(imageLimit.height()),
            MathContext.DECIMAL32
        )
    }

    /**
     * Returns the bounds of the frame image.<br>
     * If there is no frame image, an empty rect is returned.
     *
     * @return The bounds of the frame.
     */
    fun computeFrameBounds(): Rect {
        if (frameBounds == null) {
            // Without a frame source the bounds are a zero-size rect at the origin.
            val imageSize = frameSource?.size ?: ImageSize.ZERO

            frameBounds = RectUtils.rect(0, 0, imageSize.width, imageSize.height)
        }
        return frameBounds!!
    }



    override val itemClass get() = FrameAsset::class.java

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        return (other as FrameAsset).let {
            // Two frames are equal only when their configs are equal, both null included.
            groupId == it.groupId &&
                    (frameSource?.equals(it.frameSource) ?: (it.frameSource == null)) &&
                    (previewSource?.equals(it.previewSource) ?: (it.previewSource == null)) &&
                    relativeScale == it.relativeScale &&
                    frameConfig == it.frameConfig
        }
    }

    /**
     * Only the group id is hashed, which keeps equal assets in equal buckets because equality
     * requires matching group ids.
     */
    override fun hashCode() = groupId

    /**
     * Returns if the given crop matches the scale of the FrameAsset
     * with a reasonable close tolerance.
     *
     */
    fun matchesScale(@Nullable crop: CropRatioAsset?): Boolean {
        // An identical source always matches. When this asset has no scale, the difference becomes
        // zero and any non-null crop matches.
        return scaledSource === crop || (crop != null &&
                crop.ratio
                    .subtract(scale ?: crop.ratio)
                    .abs()
                    .let { DecimalComparison.of(it).isAtMost(BigDecimal(scaleTolerance)) })
    }


    companion object {
        /**
         * Default `Creator` for this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FrameAsset?> = object : Parcelable.Creator<FrameAsset?> {
            override fun createFromParcel(`in`: Parcel): FrameAsset? {
                return FrameAsset(`in`)
            }

            override fun newArray(size: Int): Array<FrameAsset?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * none [FrameAsset]
         */
        @JvmField
        val NONE: FrameAsset =
            FrameAsset("imgly_frame_none", null as BorderStyle?, 1f)

        /**
         * The tolerance used for checking if the asset matches a crop.
         */
        @JvmField
        var scaleTolerance = 0.001
    }

    /**
     * The field order must stay in step with the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        super.writeToParcel(parcel, i)
        parcel.writeByte((if (animated) 1 else 0).toByte())
        parcel.writeParcelable(frameSource, i)
        parcel.writeParcelable(previewSource, i)
        parcel.writeParcelable(scaledSource, i)
        parcel.writeParcelable(mImageLimit, i)
        parcel.writeInt(groupId)
        parcel.writeParcelable(frameConfig, i)
        parcel.writeFloat(relativeScale)
        parcel.writeInt(if (isScaleFixed) 1 else 0)
        parcel.writeParcelable(frameBounds, i)
    }
}
