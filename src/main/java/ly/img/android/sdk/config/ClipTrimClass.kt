/*
 * Fills the quick options of the clip trim view in the composition UI model from a configured set
 * of canvas actions: delete on the left, play/pause in the center, and nothing on the right. A
 * null canvasActions leaves that list untouched.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import resources.ButtonIcons
import ui.ItemIds

class ClipTrimClass {
    var canvasActions: Array<CanvasAction>? = null

    fun applyOn(settingsList: SettingsList) {
        val compositionConfig = settingsList.getSettingsModel(UiConfigComposition::class.java)

        // There is no try here, so a NoClassDefFoundError propagates to the caller;
        // CompositionClass calls this method inside its own try.
        canvasActions?.let { actions ->
            SpaceItem.buildGroupedList(list = compositionConfig.quickOptionListTrimView, groups = listOf(
                    /* Left: */listOfNotNull(
                    IconItem(
                            3,
                            ItemIds.QUICK_OPTION,
                            ImageSource.create(ButtonIcons.DELETE)
                    ).takeIf { CanvasAction.DELETE in actions }
            ),
                    /* Center: */listOfNotNull(
                    BaseToggleItem(
                            2,
                            ItemIds.QUICK_OPTION,
                            ImageSource.create(ButtonIcons.PLAY_PAUSE)

                    ).takeIf { CanvasAction.PLAY_PAUSE in actions }
            ),
                    /* Right: */emptyList()
            ))
        }
    }
}
