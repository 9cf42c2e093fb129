/*
 * Registers the first font set into a throwaway SettingsList, reads back its font assets and turns
 * each into a style item; name strips everything up to the last imgly_font_ and capitalises each
 * word, keeping an id without that prefix whole.
 */
package ms

import app.assets.FontAssetRegistrar
import asset.FontAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.panels.item.StyleItem

/** The font pack: a style item for each font of the app's first font set, named after the font. */
object FontPack {
    @JvmStatic
    fun getFontPack(): List<StyleItem> = SettingsList().use {
        FontAssetRegistrar.registerFonts(it)
        it.assetConfig.getAssetList(FontAsset::class.java).map { font -> StyleItem(font.itemId, name(font)) }
    }

    /** The font's name from its id: "imgly_font_aleo_bold" is "Aleo Bold". */
    @JvmStatic
    fun name(font: FontAsset): String =
        font.itemId.substringAfterLast("imgly_font_").split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercaseChar) }
}
