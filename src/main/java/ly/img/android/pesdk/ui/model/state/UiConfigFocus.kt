/*
 * Holds the list of focus items for a focus panel as a delegated ImglySettings setting. Like the
 * other UiConfig classes, it supports cloning and restoring from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.FocusItem
import ly.img.android.pesdk.utils.DataSourceArrayList

class UiConfigFocus @JvmOverloads constructor(
        source: Parcel? = null
) : ImglySettings(source) {

    // One item per focus mode, by mode index
    val optionList: DataSourceArrayList<FocusItem> by ImglySettings.SettingDelegate(
            DataSourceArrayList<FocusItem>()
                    .also {
                        // Items are added in ascending order from 0 to 4, and the list keeps that
                        // insertion order.
                        it.add(FocusItem(0))
                        it.add(FocusItem(1))
                        it.add(FocusItem(2))
                        it.add(FocusItem(3))
                        it.add(FocusItem(4))
                    },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )

    /**
     * Made public so outside callers can clone; the copy is produced by ImglySettings.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFocus> = object : Parcelable.Creator<UiConfigFocus> {
            // A restored instance reads its settings from the parcel through the ImglySettings
            // constructor; the no-argument overload passes null instead.
            override fun createFromParcel(source: Parcel) = UiConfigFocus(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigFocus?>(size)
        }
    }
}
