/*
 * Holds the frame panel settings: a replaceable list of frame assets, the frame option items and a
 * quick-option row. Frame assets are exposed through a read-only property backed by a private
 * delegated setting. Callers replace the contents of that list through setFrameList instead of
 * assigning a new list. The option lists are built once per instance, when their delegates are
 * initialised, and are read through the ImglySettings delegates. As in the other UiConfig classes,
 * cloning and Parcel restoration come from ImglySettings.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import app.ui.support.DataSourceIdItemList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AssetItem
import ly.img.android.pesdk.ui.panels.item.ThumbnailItem as ImageItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.WeightedSpaceItem
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import frameids.FrameIds
import resources.ButtonIcons

class UiConfigFrame @JvmOverloads constructor(
        source: Parcel? = null
) : ImglySettings(source) {

    /**
     * Reads the current value of the private delegated setting each time it is accessed.
     */
    val frameList: DataSourceIdItemList<AssetItem>
        get() = frameListValue

    /**
     * Replaces the contents of the existing list in place with setAll, so the list object itself
     * stays the same; an empty argument leaves the list empty.
     */
    fun setFrameList(frameList: List<AssetItem>) {
        this.frameList.setAll(frameList)
    }

    /**
     * Private, so the list reference cannot be swapped from outside this class; it starts empty.
     */
    private var frameListValue: DataSourceIdItemList<AssetItem> by ImglySettings.SettingDelegate(
            DataSourceIdItemList<AssetItem>(),
            DataSourceIdItemList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )


    val optionList: DataSourceArrayList<OptionItem> by ImglySettings.SettingDelegate(
            DataSourceArrayList<OptionItem>()
                    .also {
                        // Items appear in the order they are added here (5, 3, 4), not sorted by
                        // their first argument.
                        it.add(ImageItem(5, FrameIds.frameOptionLabel5, ImageSource.create(ButtonIcons.iconFrameOption5)))
                        it.add(ImageItem(3, FrameIds.frameOptionLabel3, ImageSource.create(ButtonIcons.iconFrameOption3)))
                        it.add(ImageItem(4, FrameIds.frameOptionLabel4, ImageSource.create(ButtonIcons.iconFrameOption4)))
                    },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )

    val quickOptionsList: DataSourceArrayList<OptionItem> by ImglySettings.SettingDelegate(
            DataSourceArrayList<OptionItem>()
                    .also {
                        // The toggle sits between two WeightedSpaceItem entries built with the
                        // same argument, 1.
                        it.add(WeightedSpaceItem(1))
                        it.add(BaseToggleItem(0, FrameIds.toFrontLabel, ImageSource.create(ButtonIcons.iconToFront)))
                        it.add(WeightedSpaceItem(1))
                    },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )

    /**
     * Public override so outside callers can clone; ImglySettings does the copying.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFrame> = object : Parcelable.Creator<UiConfigFrame> {
            override fun createFromParcel(source: Parcel) = UiConfigFrame(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigFrame?>(size)
        }
    }
}
