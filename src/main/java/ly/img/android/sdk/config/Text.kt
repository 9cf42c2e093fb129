/*
 * Applies optional text-tool settings onto UiConfigText and the asset config of a SettingsList.
 * These cover which option buttons and canvas quick options appear, which fonts are offered, the
 * default and selectable foreground and background colors, and the renderer's cache flag. Each
 * font is looked up first among the styles of two optional font packs, and is otherwise registered
 * from its URI. A null field leaves its part of the config as it is, except that a null fonts
 * array installs the first font pack.
 */
package ly.img.android.sdk.config

import android.graphics.Paint
import android.util.Log
import asset.ColorAsset
import asset.FontAsset
import app.ui.support.DataSourceIdItemList
import ly.img.android.pesdk.backend.layer.TextLayerRenderer
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem
import ly.img.android.pesdk.ui.panels.item.AlignItem
import ly.img.android.pesdk.ui.panels.item.PairedImageItem
import ly.img.android.pesdk.ui.panels.item.StaticIconItem
import ly.img.android.pesdk.ui.panels.item.IconModeItem
import ly.img.android.pesdk.ui.panels.item.StyleItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import resources.ButtonIcons
import resources.TitleIds

class Text {
    var allowEmojis = false
    var textColors: Array<ColorPalette>? = null
    var actions: Array<TextAction>? = null
    var defaultTextColor: Color? = null
    var backgroundColors: Array<ColorPalette>? = null
    var fonts: Array<FontElement>? = null
    var canvasActions: Array<StickerCanvasAction>? = null

/**
 * A NoClassDefFoundError anywhere ends the method silently, keeping the steps done before it. The
 * RuntimeExceptions for a missing font identifier or color value are not caught.
 */
fun applyOn(settingsList: SettingsList) {
    try {
        // Each pack is loaded in its own try, so a missing pack still leaves the other in the
        // lookup list. With neither pack, a font is kept only if it comes with a URI.
        val allStyleAssets = DataSourceIdItemList<StyleItem>().apply {
            try {
                addAll(ms.FontPack.getFontPack())
            } catch (e: NoClassDefFoundError) {
                // Font pack is not available
            }
            try {
                addAll(ns.SecondFontPack.getFontPack())
            } catch (e: NoClassDefFoundError) {
                // Font pack is not available
            }
        }

        val assetConfig = settingsList.assetConfig
        val textConfig = settingsList.getSettingsModel(UiConfigText::class.java)

        // Options are rebuilt in the order given, one item per action, so a repeated action gives
        // a repeated item. The when covers every TextAction, so a new constant needs a branch
        // here.
        actions?.let { actions ->
            textConfig.options.run {
                clear()
                actions.forEach {
                    add(when (it) {
                        TextAction.FONT -> StaticIconItem(2)
                        TextAction.COLOR -> PairedImageItem(3, 0)
                        TextAction.BACKGROUNDCOLOR -> PairedImageItem(4, 0)
                        TextAction.ALIGNMENT -> AlignItem(5, Paint.Align.CENTER)
                        TextAction.DURATION -> StaticIconItem(13)
                    })
                }
            }
        }
        canvasActions?.let { actions ->
            textConfig.quickOptions.run {
                // An action missing from canvasActions drops only its own item, and a group left
                // without items is still passed as an empty list.
                SpaceItem.buildGroupedList(
                    list = this,
                    groups = listOfNotNull(
                        listOfNotNull(
                            IconModeItem(0).takeIf { StickerCanvasAction.ADD in actions },
                            IconModeItem(9).takeIf { StickerCanvasAction.DELETE in actions }
                        ),
                        listOfNotNull(
                            IconModeItem(8).takeIf { StickerCanvasAction.BRINGTOFRONT in actions }
                        ),

                        listOfNotNull(
                            ToggleItem(11, ButtonIcons.UNDO, false).takeIf { StickerCanvasAction.UNDO in actions },
                            ToggleItem(12, ButtonIcons.REDO, false).takeIf { StickerCanvasAction.REDO in actions }
                        )
                    )
                )
            }
        }
        fonts?.let { fonts ->
            textConfig.fonts.run {
                clear()
                fonts.forEach { font ->
                    val id = font.identifier ?: throw RuntimeException("Font identifier needs to be not null")

                    // Use a known font item if present, otherwise register the font from its URI
                    val fontItem = allStyleAssets.getById<StyleItem>(id)?.apply {
                        font.name?.let {
                            name = it
                        }
                    } ?: font.fontURI?.uri?.let { uri ->
                        assetConfig.putAssets(true, FontAsset(id, uri))
                        // The FontAsset is registered under the same id as the new StyleItem,
                        // whose name is font.name and may be null.
                        StyleItem(
                                id,
                                font.name)
                    }

                    // A font with neither a known id nor a URI is logged and skipped, so the list
                    // can end up with fewer entries than fonts.
                    if (fontItem != null) {
                        add(fontItem)
                    } else {
                        Log.e("ConfigLoader", "Cant find font with id $id")
                    }
                }
            }
        }
        // Only the first font pack is installed here. If its class is missing, the outer catch
        // also skips the color and emoji steps that follow.
        if (fonts == null) {
            textConfig.setFonts(ms.FontPack.getFontPack())
        }


        defaultTextColor?.let { color ->
            textConfig.defaultForegroundColor = color.value
        }
        textColors?.let { palette ->
            textConfig.foregroundColorList.run {
                // The adjustable item always comes first, so 2 palette entries give 3 items. A
                // missing color throws after the clear, leaving the list partly filled.
                clear()
                add(AdjustableColorItem(TitleIds.colorAdjustable))
                palette.forEach {
                    add(ColorItem2(it.name, ColorAsset(it.color?.value
                            ?: throw RuntimeException("Text color value is not defined"))))
                }
            }
        }
        backgroundColors?.let { palette ->
            textConfig.backgroundColorList.run {
                // This follows the same order as the foreground list, with the same partial result
                // on a missing color.
                clear()
                add(AdjustableColorItem(TitleIds.colorAdjustable))
                palette.forEach {
                    add(ColorItem2(it.name, ColorAsset(it.color?.value
                            ?: throw RuntimeException("Text background color value is not defined"))))
                }

            }
        }
        // Emoji support of the text renderer
        TextLayerRenderer.cacheEnabled = this.allowEmojis
    } catch (e: NoClassDefFoundError) {
    }
}
}
