/*
 * Registers the second and third font sets into one throwaway SettingsList, so the result holds
 * both sets' fonts together, named with FontPack.name.
 */
package ns

import app.assets.SecondFontAssetRegistrar
import app.assets.ThirdFontAssetRegistrar
import asset.FontAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.panels.item.StyleItem

/** The second font pack: a style item for each font of the app's second and third font sets, named after the font. */
object SecondFontPack {
    @JvmStatic
    fun getFontPack(): List<StyleItem> = SettingsList().use {
        // Both registrations go into the same list before it is read.
        SecondFontAssetRegistrar.registerSecondFonts(it)
        ThirdFontAssetRegistrar.registerThirdFonts(it)
        it.assetConfig.getAssetList(FontAsset::class.java).map { font -> StyleItem(font.itemId, ms.FontPack.name(font)) }
    }
}
