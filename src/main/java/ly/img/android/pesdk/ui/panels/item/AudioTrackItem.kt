package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import app.resources.ResourceLayouts
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.viewholder.AudioTrackViewHolder

/**
 * Selectable audio track entry with no title; it adds no parcel fields of its own.
 */
open class AudioTrackItem : ClickableItem {
    /**
     * Shows a single audio track item in the list
     *
     * @param id             A id that should be unique inside the List
     * @param previewSource  The drawable that should be shown
     */
    constructor(id: String?, previewSource: ImageSource?) : super(id, null, previewSource)

    /**
     * Required creator
     *
     * @param parcel the parcel to get teh data
     */
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Binds through the audio track view holder instead of the default one.
     */
    override fun getViewHolderClass(): Class<AudioTrackViewHolder> {
        return AudioTrackViewHolder::class.java
    }

    override val layout: Int
        get() = ResourceLayouts.audioTrackItemLayout

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    override val isSelectable: Boolean
        get() = true

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrackItem?> = object : Parcelable.Creator<AudioTrackItem?> {
            override fun createFromParcel(parcel: Parcel): AudioTrackItem? {
                // Reads only the parent's fields, since writeToParcel adds none.
                return AudioTrackItem(parcel)
            }

            override fun newArray(size: Int): Array<AudioTrackItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
