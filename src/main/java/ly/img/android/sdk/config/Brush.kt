/*
 * Copies a brush configuration onto an editor SettingsList. The nullable fields are filled from
 * outside, and applyOn writes each field that is set into the UI brush model (option list, quick
 * options, color list, hardness and size bounds) and into BrushSettings (default hardness and
 * size). Fields left null keep what the settings already hold, so applyOn only overrides. The two
 * models are written in separate try blocks, so a class that cannot be loaded for one does not
 * stop the other.
 */
package ly.img.android.sdk.config

import asset.ColorAsset
import brush.BrushIcons
import brush.BrushItemIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ThumbnailItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import resources.ButtonIcons
import ui.ItemIds

class Brush {
    var minimumHardness: Float? = null
    var maximumHardness: Float? = null
    var minimumSize: Float? = null
    var maximumSize: Float? = null
    var defaultColor: Color? = null
    var defaultSize: Float? = null
    var defaultHardness: Float? = null
    /**
     * The order of this array decides the order of the tool options, and a repeated entry adds a
     * repeated item.
     */
    var actions: Array<BrushAction>? = null
    var canvasActions: Array<BrushCanvasAction>? = null
    var colors: Array<ColorPalette>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val brushConfig = settingsList.getSettingsModel(UiConfigBrush::class.java)

            actions?.let {
                brushConfig.optionList.run {
                    // The existing options are dropped first, so the list ends up holding exactly
                    // the configured actions in their given order.
                    clear()

                    for (action in it) {
                        val item: ThumbnailItem = when (action) {
                            BrushAction.COLOR -> {
                                // The color option is seeded with the brush color that
                                // BrushSettings holds at the moment applyOn runs.
                                val brushColor = settingsList.getSettingsModel(BrushSettings::class.java).brushColor
                                ColorItem(4, brushColor)
                            }
                            BrushAction.HARDNESS -> {
                                ThumbnailItem(
                                        1,
                                        BrushItemIds.HARDNESS,
                                        ImageSource.create(ButtonIcons.HARDNESS))
                            }
                            BrushAction.SIZE ->
                                ThumbnailItem(
                                        5,
                                        BrushItemIds.SIZE,
                                        ImageSource.create(BrushIcons.SIZE))
                        }
                        add(item)
                    }
                }
            }

            canvasActions?.let { actions ->
                val quickOptionList = brushConfig.quickOptionList
                // The list is cleared whenever canvasActions is set, even to an empty array,
                // before the grouped list is built.
                quickOptionList.clear()

                val deleteOption = IconItem(7, BrushItemIds.DELETE, ImageSource.create(ButtonIcons.DELETE))
                val toFrontOption = IconItem(6, BrushItemIds.BRING_TO_FRONT, ImageSource.create(ButtonIcons.BRING_TO_FRONT))

                // Three groups are handed over in order: delete, then bring to front, then undo
                // and redo. Each item takes part only when its action appears in canvasActions,
                // through takeIf.
                SpaceItem.buildGroupedList(list = quickOptionList, groups = listOf(
                        listOfNotNull(
                                deleteOption.takeIf { BrushCanvasAction.DELETE in actions }
                        ),
                        listOfNotNull(
                                toFrontOption.takeIf { BrushCanvasAction.BRINGTOFRONT in actions }
                        ),
                        listOf(*arrayOf(
                                ToggleItem(3, ButtonIcons.UNDO, false)
                                        .takeIf { BrushCanvasAction.UNDO in actions },

                                ToggleItem(2, ButtonIcons.REDO, false)
                                        .takeIf { BrushCanvasAction.REDO in actions }
                                )
                        )
                ))
            }

            defaultColor?.let {
                // Only the packed ARGB int of the Color is passed on.
                brushConfig.withDefaultColor(it.value)
            }

            colors?.let {
                val itemList = brushConfig.colorItemList
                itemList.clear()

                // An adjustable color entry always comes first, ahead of the palette colors.
                itemList.add(AdjustableColorItem(ItemIds.NONE))

                for (item in it) {
                    val name = item.name
                    // A palette entry with no color throws a RuntimeException. The catch below
                    // handles only NoClassDefFoundError, so this exception escapes applyOn and the
                    // list keeps the entries added so far.
                    val value = (item.color?.value)
                            ?: throw RuntimeException("Sticker color value is not defined")

                    itemList.add(ColorItem2(name, ColorAsset(value)))
                }
            }

            // Bounds are copied one at a time, so setting only a minimum leaves the model's
            // maximum as it was.
            minimumHardness?.let {
                brushConfig.minimumHardness = it
            }
            maximumHardness?.let {
                brushConfig.maximumHardness = it
            }

            minimumSize?.let {
                brushConfig.minimumSize = it
            }
            maximumSize?.let {
                brushConfig.maximumSize = it
            }
        } catch (ignore: NoClassDefFoundError) {
        }

        // This block has its own try so that default hardness and size still reach BrushSettings
        // when the UI brush classes failed to load above.
        try {
            val brushConfig = settingsList.getSettingsModel(BrushSettings::class.java)
            defaultHardness?.let {
                brushConfig.brushHardness = it
            }

            defaultSize?.let {
                brushConfig.brushSize = it
            }
        } catch (ignore: NoClassDefFoundError) {
        }
    }


}
