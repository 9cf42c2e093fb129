/*
 * Carries an int array of drawable states and writes it to a Parcel as one int array. Equality and
 * hash go by content, so two sets with the same states in the same order are equal.
 */
package state

import android.os.Parcel
import android.os.Parcelable

/** A drawable state set (android.R.attr.state_* values) to draw a stateful image in. */
class DrawableState(vararg states: Int) : Parcelable {
    @JvmField
    val states: IntArray = states

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeIntArray(states)

    override fun equals(other: Any?) = other is DrawableState && states.contentEquals(other.states)

    override fun hashCode() = states.contentHashCode()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DrawableState> {
            // Parcels this class wrote never hold a null array, so the !! holds for them.
            override fun createFromParcel(source: Parcel) = DrawableState(*source.createIntArray()!!)
            override fun newArray(size: Int) = arrayOfNulls<DrawableState>(size)
        }
    }
}
