/*
 * Applies an audio configuration to the audio UI settings, but only when the settings holder is
 * SettingsHolder.VESDK. applyOn first rebuilds the quick option list from canvasActions. Then, if
 * categories is set, it replaces every audio track list with one ItemGroup per category. Along the
 * way it registers each clip's native asset with the settings' asset config. Each
 * AudioClipCategory supplies an identifier, an optional name and thumbnail, and AudioClip items
 * whose lazily built AudioItem and AudioTrackItem are used here.
 */
package ly.img.android.sdk.config

import android.util.Log
import license.SettingsHolder
import app.ui.support.DataSourceIdItemList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.panels.item.ClickableItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ItemGroup
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem
import resources.ButtonIcons
import resources.TitleIds

class AudioClass {
    var categories: Array<AudioClipCategory>? = null
    /**
     * Null leaves the quick option list untouched. A non-null array, even an empty one, rebuilds
     * the list with only the actions it contains.
     */
    var canvasActions: Array<CanvasAction>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            // Nothing is changed unless settingsList.settingsHolder is VESDK.
            if (settingsList.settingsHolder != SettingsHolder.VESDK) return
            val audioConfig = settingsList.getSettingsModel(UiConfigAudio::class.java)!!

            // Each action becomes either a one-item group or an empty group, and the third group
            // is always empty. For example, [PLAY_PAUSE] gives the groups [], [toggle], [].
            canvasActions?.let { canvasActions ->
                SpaceItem.buildGroupedList(
                    list = audioConfig.quickOptionList,
                    groups = listOf(
                        listOfNotNull(
                            OptionItem(1, TitleIds.titleAudioOption, ImageSource.create(ButtonIcons.DELETE))
                                .takeIf { canvasActions.contains(CanvasAction.DELETE) }
                        ),
                        listOfNotNull(
                            BaseToggleItem(0, TitleIds.titleAudioOption, ImageSource.create(ButtonIcons.PLAY_PAUSE))
                                .takeIf { canvasActions.contains(CanvasAction.PLAY_PAUSE) }
                        ),
                        listOf()
                    )
                )
            }

            val assetLookup = DataSourceIdItemList<ClickableItem>()
            val assetClipLookup = DataSourceIdItemList<AudioTrackItem>()

            // Returning here comes after the quick options were applied. A null categories keeps
            // the existing track lists, while an empty array clears them at the clear below and
            // adds nothing.
            val categories = categories ?: return

            val assetConfig = settingsList.assetConfig

            val audioTrackLists = audioConfig.audioTrackLists
            audioTrackLists.clear()

            for (audioClipCategory in categories) {
                // A category without an identifier aborts the whole apply with a RuntimeException.
                // Categories handled before it stay in the already cleared list.
                val identifier = audioClipCategory.identifier
                    ?: throw RuntimeException("Filter category must have an id")

                var clickableItem = assetLookup.getById<ClickableItem>(identifier, true)

                if (clickableItem != null) {
                    audioTrackLists.add(clickableItem)
                    continue
                }

                val items = audioClipCategory.items
                // A category without items is only logged and skipped, so it produces no group at
                // all.
                if (items == null) {
                    Log.i("ConfigLoader", "Does not found filter category with id $identifier")
                    continue
                }

                val filterCategoryAssets = ArrayList<AudioTrackItem>(items.size)
                for (audioClip in items) {
                    var item = assetClipLookup.getById<AudioTrackItem>(audioClip.identifier)
                    if (item == null) {
                        // Registers the clip's AudioItem with the asset config before its track
                        // item is used. Reading nativeAsset or nativeItem throws if the clip has
                        // no identifier, and nativeAsset also throws if it has no audio URI.
                        assetConfig.putAssets(true, audioClip.nativeAsset)
                        item = audioClip.nativeItem
                    }

                    filterCategoryAssets.add(item)
                }

                // Only a thumbnail with a non-null uri gives the group an icon. A missing name
                // becomes an empty string in both branches.
                val imageSource = audioClipCategory.thumbnailURI?.uri?.let { ImageSource.create(it) }

                if (imageSource != null) {
                    audioTrackLists.add(
                        ItemGroup(
                            identifier,
                            audioClipCategory.name ?: "",
                            imageSource,
                            filterCategoryAssets
                        )
                    )
                } else {

                    audioTrackLists.add(
                        ItemGroup(
                            identifier,
                            audioClipCategory.name ?: "",
                            filterCategoryAssets
                        )
                    )
                }
            }
        } catch (t: NoClassDefFoundError) {
            // Missing settings classes at runtime are ignored
        }
    }
}
