/*
 * An OptionItem whose id is its focus-mode index and whose name is the string resource held in
 * NAMES at that index.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import com.ralnoto.veve.R

/**
 * One focus tool of the focus list, told apart by its index (0 is the tool without focus), shown
 * with the name of its mode.
 */
open class FocusItem : OptionItem {
    /**
     * The index must lie in 0 to 4; any other value throws ArrayIndexOutOfBoundsException before
     * the item exists. For example, index 2 gives an item named by the mirrored string.
     */
    constructor(index: Int) : super(index, NAMES[index])

    /**
     * A parcelled item keeps the name and id stored in the parcel and does not look up NAMES
     * again.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        /** The name of each mode, by index: none, radial, mirrored, linear, gaussian. */
        private val NAMES = intArrayOf(
            R.string.imgly_focus_option_none,
            R.string.imgly_focus_option_radial,
            R.string.imgly_focus_option_mirrored,
            R.string.imgly_focus_option_linear,
            R.string.imgly_focus_option_gaussian
        )

        @JvmField
        val CREATOR: Parcelable.Creator<FocusItem> = object : Parcelable.Creator<FocusItem> {
            override fun createFromParcel(parcel: Parcel) = FocusItem(parcel)
            override fun newArray(size: Int): Array<FocusItem?> = arrayOfNulls(size)
        }
    }
}
