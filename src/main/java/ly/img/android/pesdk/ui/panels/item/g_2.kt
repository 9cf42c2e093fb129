/*
 * An ItemBase that carries a BlendMode and parcels it as its ordinal after the base fields.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import blend.BlendMode

/** A blend mode of the overlay tool's list, by its name. */
open class g_2 : ItemBase {
    val blendMode: BlendMode

    /**
     * name is a string resource id, resolved into the item's name when the item is built.
     */
    constructor(name: Int, blendMode: BlendMode) : super(name) {
        this.blendMode = blendMode
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // The stored ordinal indexes BlendMode.values(), so restoring depends on the enum keeping
        // its constant order. A parcel holding 3 reads back whichever constant is fourth.
        blendMode = BlendMode.values()[parcel.readInt()]
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(blendMode.ordinal)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<g_2> = object : Parcelable.Creator<g_2> {
            override fun createFromParcel(parcel: Parcel) = g_2(parcel)
            override fun newArray(size: Int): Array<g_2?> = arrayOfNulls(size)
        }
    }
}
