/*
 * Supplies describeContents as 0: no file descriptors in the parcelled data.
 */
package parcels

import android.os.Parcelable

/**
 * A Parcelable with no special contents.
 */
interface ParcelableValue : Parcelable {
    override fun describeContents(): Int = 0
}
