/*
 * Builds a throwaway settings list, registers the app's overlays into it and maps each
 * OverlayAsset to an item of its id and source. use closes the list even when registration throws.
 */
package ps

import app.assets.OverlayAssetRegistrar
import asset.OverlayAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.panels.item.AssetItem

/** The overlay pack: an item for each overlay the app registers, shown by its image. */
object OverlayPack {
    @JvmStatic
    fun getOverlayPack(): List<AssetItem> = SettingsList().use {
        OverlayAssetRegistrar.registerOverlays(it)
        it.assetConfig.getAssetList(OverlayAsset::class.java).map { overlay -> AssetItem(overlay.itemId, null as String?, overlay.overlaySource) }
    }
}
