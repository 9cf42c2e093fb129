/*
 * Applies video composition settings to a SettingsList, but only when its settings holder is
 * VESDK. applyOn sets the play/pause quick option, rebuilds the video library's clip category list
 * from the configured categories, and then passes the same SettingsList to clipTrim. A
 * NoClassDefFoundError anywhere in that sequence ends it quietly, and the later steps are skipped.
 */
package ly.img.android.sdk.config

import android.util.Log
import app.ui.support.DataSourceIdItemList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem
import ly.img.android.pesdk.ui.panels.item.ClickableItem
import ly.img.android.pesdk.ui.panels.item.PersonalVideoClipsItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.VideoCategoryItem
import ly.img.android.pesdk.ui.panels.item.VideoClipItem
import license.SettingsHolder
import resources.ButtonIcons
import ui.ItemIds

class CompositionClass {

    /**
     * When true, a personal video clips entry is placed before the configured categories.
     */
    var personalVideoClips: Boolean = false
    var clipTrim: ClipTrimClass? = null
    var canvasActions: Array<CanvasAction>? = null
    var categories: Array<VideoClipCategory>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            if (settingsList.settingsHolder != SettingsHolder.VESDK) {
                return
            }

            val compositionConfig = settingsList.getSettingsModel(UiConfigComposition::class.java)

            // Only the center group can hold an item: the play/pause toggle, and only when
            // PLAY_PAUSE is listed.
            canvasActions?.let { actions ->
                SpaceItem.buildGroupedList(list = compositionConfig.quickOptionList, groups = listOf(
                        /* Left: */emptyList(),
                        /* Center: */listOfNotNull(
                        BaseToggleItem(0, ItemIds.QUICK_OPTION, ImageSource.create(ButtonIcons.PLAY_PAUSE)).takeIf { CanvasAction.PLAY_PAUSE in actions }
                ),
                        /* Right: */emptyList()
                ))
            }

            val uiConfigVideoLibrary = settingsList.getSettingsModel(UiConfigVideoLibrary::class.java)

            val assetVideoClipIdItemList = DataSourceIdItemList<ClickableItem>()
            val assetVideoClipItemIdList = DataSourceIdItemList<VideoClipItem>()

            categories?.let {
                val categoryList = uiConfigVideoLibrary.clipCategoryItems
                // Existing categories are dropped only when categories is non-null; otherwise the
                // library list stays as it is.
                categoryList.clear()
                if (personalVideoClips) {
                    categoryList.add(PersonalVideoClipsItem())
                }

                for (categoryItem in it) {
                    val id = categoryItem.identifier
                            ?: throw RuntimeException("Filter category must have an id")
                    val categoryItemFromAssetIdList = assetVideoClipIdItemList.getById<ClickableItem>(id, true)

                    // A category found by id is added as it is, and its configured items are
                    // ignored.
                    if (categoryItemFromAssetIdList != null) {
                        categoryList.add(categoryItemFromAssetIdList)
                    } else {
                        categoryItem.items?.let {
                            it.map {
                                // Each clip is taken from the lookup by identifier when present;
                                // otherwise its own nativeItem is used.
                                var item = assetVideoClipItemIdList.getById<VideoClipItem>(it.identifier)
                                if (item == null) {
                                    item = it.nativeItem
                                }
                                item
                            }.also {
                                val imageSource = categoryItem.thumbnailURI?.uri?.let { ImageSource.create(it) }

                                // The thumbnail is attached only when the category has a URI, and
                                // a missing name becomes an empty string.
                                if (imageSource != null) {
                                    categoryList.add(VideoCategoryItem(id, categoryItem.name ?: "", imageSource, it))
                                } else {
                                    categoryList.add(VideoCategoryItem(id, categoryItem.name ?: "", it))
                                }
                            }
                        }
                                ?: run {
                                    // A category without items is logged and left out of the list.
                                    Log.i("ConfigLoader", "Does not found filter category with id $id")
                                }
                    }
                }
            }

            // Clip trim options are applied last, and the early return for a non-VESDK holder
            // skips this step too.
            clipTrim?.applyOn(settingsList)
        } catch (ignore: NoClassDefFoundError) {
            return
        }
    }


}
