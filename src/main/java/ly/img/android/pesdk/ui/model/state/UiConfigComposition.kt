/*
 * Holds the settings for a composition panel: a flag for adding video clips and two option lists,
 * one plain and one for a trim view. Each list is built as grouped lists of toggle and icon items.
 * Every property is delegated to ImglySettings.SettingDelegate, so reads go through the settings
 * base class rather than a plain backing field. An instance is created either fresh or from a
 * Parcel through CREATOR, and the constructor passes the parcel, or null, on to ImglySettings.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.ButtonIcons
import resources.Ids

class UiConfigComposition @JvmOverloads constructor(
        source: Parcel? = null
) : ImglySettings(source) {

    /**
     * Delegated setting that starts as true; it is declared with val, so this class offers no
     * setter for it.
     */
    val allowAddVideoClips: Boolean by ImglySettings.SettingDelegate(
            true,
            Boolean::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )

    // Groups are laid out with spacing between them
    val quickOptionList: DataSourceArrayList<OptionItem> by ImglySettings.SettingDelegate(
            DataSourceArrayList<OptionItem>().also {
                // Three groups are passed and the first and last are empty, so the single
                // BaseToggleItem is the only real option in this list.
                SpaceItem.buildGroupedList(
                        list = it,
                        groups = listOf(
                                listOf(),
                                listOf(
                                        BaseToggleItem(
                                                0,
                                                Ids.quickOptionLabel,
                                                ImageSource.create(ButtonIcons.iconPlayPauseOption))
                                ),
                                listOf()
                        ))

            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )

    /**
     * Same three-group shape as quickOptionList, but the first group holds an IconItem built with
     * the delete icon, placed ahead of the toggle group.
     */
    val quickOptionListTrimView: DataSourceArrayList<OptionItem> by ImglySettings.SettingDelegate(
            DataSourceArrayList<OptionItem>().also {
                SpaceItem.buildGroupedList(
                        list = it,
                        groups = listOf(
                                listOf(IconItem(
                                        3,
                                        Ids.quickOptionLabel,
                                        ImageSource.create(ButtonIcons.iconDelete))
                                ),
                                listOf(
                                        BaseToggleItem(
                                                2,
                                                Ids.quickOptionLabel,
                                                ImageSource.create(ButtonIcons.iconPlayPauseOption))
                                ),
                                listOf()
                        ))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )

    /**
     * Always returns false, whatever the current values of the delegated settings are.
     */
    override fun hasChanges(): Boolean {
        return false
    }

    /**
     * Widened to public so that code outside the class hierarchy can call it; the copying itself
     * is done by ImglySettings.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigComposition> = object : Parcelable.Creator<UiConfigComposition> {
            override fun createFromParcel(source: Parcel) = UiConfigComposition(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigComposition?>(size)
        }
    }
}
