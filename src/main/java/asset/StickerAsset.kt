package asset

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import java.util.UUID
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * This class represents a MediaItem with only a sticker-image inside.<br>
 * It stores the information regarding the source and how the user can use
 * the given sticker.<br>
 * <br>
 * **This class can not be altered after it was instantiated**
 */
open class StickerAsset : MediaItem {
    /**
     * Information how the user is able to adjust the sticker.
     */
    enum class StickerOptionMode {
        /**
         * Image can not be colored on solid color
         */
        NO_OPTIONS,
        /**
         * Image can be colored on solid color
         */
        SOLID_STICKER,
        /**
         * Image can be just colored to another equivalent color.
         */
        COLORIZED_STICKER,
        /**
         * In addition to the coloring. The color adjustment options should be
         * presented and enabled.
         */
        ADJUSTMENT_OPTIONS;

        /**
         * These fields are mutable so callers can remap which mode counts as colorized or solid.
         */
        companion object {
            /**
             * Adjustable references to the colorized and the solid mode.
             */
            @JvmField
            var colorizedMode = COLORIZED_STICKER

            @JvmField
            var solidMode = SOLID_STICKER
        }
    }

    /**
     * The object with all information for the sticker-image.
     */
    val stickerSource: ImageSource

    /**
     * Information how the user is able to adjust the sticker.
     */
    val optionMode: StickerOptionMode?

    /**
     * True for a sticker made from an image the user added.
     */
    var isUpload = false
        private set

    fun markAsUpload() {
        isUpload = true
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // The source is asserted non-null because writeToParcel always writes the non-null
        // stickerSource.
        stickerSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        val readInt = parcel.readInt()
        // -1 stands for a null mode. Ordinals tie the parcel to the enum order, so reordering the
        // constants changes how stored modes are read back.
        optionMode = if (readInt == -1) null else StickerOptionMode.values()[readInt]
    }

    /**
     * An simple [StickerAsset] builder with a [StickerOptionMode]
     *
     * @param stickerSource The source of the image
     * @param optionMode    The color adjustments options state of this sticker
     */
    constructor(
        @NonNull id: String?,
        stickerSource: ImageSource,
        optionMode: StickerOptionMode? = StickerOptionMode.NO_OPTIONS
    ) : super(id!!) {
        this.stickerSource = stickerSource
        this.optionMode = optionMode
        // Its source is given, so the sticker is ready: its layer may segment it (background
        // removal).
        markReady()
    }

    /**
     * An simple [StickerAsset] builder with a [StickerOptionMode]
     *
     * @param stickerResId The resource of the image
     * @param optionMode   The color adjustments options state of this sticker
     */
    constructor(
        @NonNull id: String?,
        @DrawableRes stickerResId: Int,
        optionMode: StickerOptionMode?
    ) : super(id!!) {
        this.stickerSource = ImageSource.create(stickerResId)
        this.optionMode = optionMode
        markReady()
    }


    override val itemClass get() = StickerAsset::class.java

    /**
     * Number of items (variants) in this Asset.
     *
     */
    open fun size(): Int {
        return stickerSource.variantCount
    }

    /**
     * Default describe contents method
     *
     */
    override fun describeContents(): Int {
        return 0
    }


    /**
     * Equality compares only the sticker source; the option mode counts only in the branch where
     * the source is null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        return (other as StickerAsset).let {
            if (stickerSource == null) it.stickerSource == null && optionMode == it.optionMode
            else stickerSource == it.stickerSource
        }
    }

    override fun hashCode() = stickerSource.hashCode()


    companion object {
        /**
         * `Creator` for this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StickerAsset?> = object : Parcelable.Creator<StickerAsset?> {
            override fun createFromParcel(`in`: Parcel): StickerAsset? {
                return StickerAsset(`in`)
            }

            override fun newArray(size: Int): Array<StickerAsset?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The default option mode for stickers created from uploaded images.
         */
        @JvmField
        var defaultOptions = StickerOptionMode.NO_OPTIONS

        /**
         * Creates a sticker from an uploaded image uri, with its exif rotation fixed.
         */
        @JvmStatic
        fun fromUri(dataUri: Uri): StickerAsset {
            val sourceImage = ImageSource.create(dataUri)
            sourceImage.fixExifRotation()
            // A random UUID suffix gives each upload a unique id, so two uploads of the same image
            // stay separate items.
            val asset = StickerAsset("imgly_upload_" + UUID.randomUUID(), sourceImage, defaultOptions)
            asset.markAsUpload()
            return asset
        }

        /**
         * Creates a sticker from an uploaded image source.
         */
        @JvmStatic
        fun fromImageSource(imageSource: ImageSource): StickerAsset {
            val asset = StickerAsset("imgly_upload_" + UUID.randomUUID(), imageSource, defaultOptions)
            asset.markAsUpload()
            return asset
        }
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        super.writeToParcel(parcel, i)
        parcel.writeParcelable(stickerSource, i)
        parcel.writeInt(optionMode?.ordinal ?: -1)
    }
}
