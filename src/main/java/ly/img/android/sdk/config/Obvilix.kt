/*
 * Copies optional configuration arrays onto the UiConfigObviLix model taken from a SettingsList.
 * canvasActions selects which quick options are built, colors replaces the color list, and items
 * removes matching entries from obviLixList. A field left null leaves its part of the model
 * untouched.
 */
package ly.img.android.sdk.config

import asset.ColorAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.ToggleImageItem
import ly.img.android.pesdk.ui.panels.item.ModeItem
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import resources.ButtonIcons
import resources.TitleIds

class Obvilix {
    /**
     * Each identifier here removes the obviLixList entries whose id equals it.
     */
    var items: Array<ExistingItem>? = null
    var colors: Array<ColorPalette>? = null
    var canvasActions: Array<ObvilixCanvasAction>? = null

/**
 * The steps run in order, and a NoClassDefFoundError at any point ends the method silently,
 * keeping the steps done before it. The RuntimeException for a missing color value is not caught
 * and reaches the caller.
 */
fun applyOn(settingsList: SettingsList) {
    try {
        val obvilixConfig = settingsList.getSettingsModel(UiConfigObviLix::class.java)

        canvasActions?.let { actions ->
            obvilixConfig.quickOptionList.run {
                // Three groups are built in a fixed order. An action absent from canvasActions
                // drops only its own item, and a group with none of its actions is still passed as
                // an empty list, since listOfNotNull removes only null elements. A repeated action
                // adds nothing extra because each item only tests membership with in.
                SpaceItem.buildGroupedList(
                    list = this,
                    groups = listOfNotNull(
                        listOfNotNull(
                            ModeItem(5).takeIf { ObvilixCanvasAction.ADD in actions },
                            ModeItem(2).takeIf { ObvilixCanvasAction.DELETE in actions }
                        ),
                        listOfNotNull(
                            ToggleImageItem(0).takeIf { ObvilixCanvasAction.INVERT in actions },
                            ModeItem(1).takeIf { ObvilixCanvasAction.BRINGTOFRONT in actions }
                        ),
                        listOfNotNull(
                            ToggleItem(
                                    3,
                                    ButtonIcons.UNDO,
                                    false).takeIf { ObvilixCanvasAction.UNDO in actions },
                            ToggleItem(
                                    4,
                                    ButtonIcons.REDO,
                                    false).takeIf { ObvilixCanvasAction.REDO in actions })
                    )
                )
            }
        }
        colors?.let { palette ->
            obvilixConfig.items.run {
                // The adjustable item always comes first, so a palette of 3 entries gives 4 items.
                // A palette entry with no color throws after the clear, leaving the list partly
                // filled.
                clear()
                add(AdjustableColorItem(TitleIds.colorAdjustable))
                palette.forEach {
                    add(ColorItem2(it.name, ColorAsset(it.color?.value
                            ?: throw RuntimeException("ObviLix color value is not defined"))))
                }
            }
        }
        items?.let { items ->
            obvilixConfig.obviLixList.removeAll {
                items.any { item ->
                    it.id == item.identifier
                }
            }
        }
    } catch (e: NoClassDefFoundError) {}
}
}
