package ms

import app.assets.FontAssetRegistrar
import asset.FontAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.panels.item.StyleItem

/** The font pack: a style item for each font of the app's first font set. */
object a_2 {
    @JvmStatic
    fun a(): List<StyleItem> = SettingsList().use {
        FontAssetRegistrar.registerFonts(it)
        it.assetConfig.getAssetList(FontAsset::class.java).map { font -> StyleItem(font.itemId, null) }
    }
}
