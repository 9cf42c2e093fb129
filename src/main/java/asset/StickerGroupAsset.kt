package asset

import android.os.Parcel
import android.os.Parcelable

/**
 * This class represents a list of [StickerAsset].<br>
 * It stores the information regarding the source and how the user can use
 * the given stickers.<br>
 * <br>
 * **This class can not be altered after it was instantiated**
 */
class StickerGroupAsset protected constructor(parcel: Parcel) :
    StickerAsset(parcel), MediaItem.ItemProvider {
    /**
     * List of all sticker in this group.
     */
    private val stickers: List<StickerAsset>

    init {
        // The list is read after the parent fields because writeToParcel writes it after calling
        // super.
        stickers = parcel.readArrayList(StickerAsset::class.java.classLoader) as List<StickerAsset>
    }

    override fun size(): Int {
        return stickers.size
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only the sticker source is compared, and StickerAsset's hashCode uses the same field.
        return if (other == null || StickerGroupAsset::class.java != other.javaClass) false else stickerSource == (other as StickerAsset).stickerSource
    }

    override fun itemAt(index: Int): StickerAsset {
        // An index outside 0 until size() throws IndexOutOfBoundsException.
        return stickers[index]
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        super.writeToParcel(parcel, i)
        parcel.writeList(stickers)
    }

    companion object {
        /**
         * Default `Creator` for this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StickerGroupAsset?> = object : Parcelable.Creator<StickerGroupAsset?> {
            override fun createFromParcel(`in`: Parcel): StickerGroupAsset? {
                return StickerGroupAsset(`in`)
            }

            override fun newArray(size: Int): Array<StickerGroupAsset?> {
                return arrayOfNulls(size)
            }
        }
    }
}
