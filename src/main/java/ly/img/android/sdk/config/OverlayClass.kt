/*
 * Applies an overlay configuration to the editor's SettingsList. If blendModes is set, it replaces
 * the blend mode choices, and if items is set, it rebuilds the overlay catalog. Items matching the
 * bundled pack by identifier reuse that entry with name and thumbnail overrides. Other items
 * register an OverlayAsset from their overlay image and default blend mode. A null items installs
 * the whole pack, and a NoClassDefFoundError stops the work silently, keeping partial changes.
 */
package ly.img.android.sdk.config

import asset.OverlayAsset
import com.ralnoto.veve.R
import app.ui.support.DataSourceIdItemList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.panels.item.g_2
import ly.img.android.pesdk.ui.panels.item.AssetItem

class OverlayClass {

  var items: Array<OverlayItem>? = null

  var blendModes: Array<BlendMode>? = null

  @Suppress("TooGenericExceptionCaught")
  fun applyOn(settingsList: SettingsList) {
    try {
      val availableOverlayList = DataSourceIdItemList<AssetItem>().apply {
        try {
          // A missing pack class leaves this list empty, so every item then needs its own
          // overlayURI and thumbnailURI.
          addAll(ps.OverlayPack.getOverlayPack())
        } catch (e: NoClassDefFoundError) {
          // Ignore
        }
      }
      val assetConfig: AssetConfig = settingsList.assetConfig
      val uiConfigOverlay: UiConfigOverlay = settingsList.getSettingsModel(UiConfigOverlay::class.java)

      blendModes?.also { blendModesList ->
        val blendModeList = uiConfigOverlay.blendModeList
        // Choices are cleared only when blendModes is non-null, and they follow the array's order,
        // repeats included.
        blendModeList.clear()
        blendModesList.forEach {
          blendModeList.add(
            when (it) {
              // Each choice pairs its mode's label string resource with the mode's native value.
              BlendMode.NORMAL -> g_2(R.string.imgly_blend_mode_normal, it.native)
              BlendMode.LIGHTEN -> g_2(R.string.imgly_blend_mode_lighten, it.native)
              BlendMode.DARKEN -> g_2(R.string.imgly_blend_mode_darken, it.native)
              BlendMode.COLORBURN -> g_2(R.string.imgly_blend_mode_colorburn, it.native)
              BlendMode.MULTIPLY -> g_2(R.string.imgly_blend_mode_multiply, it.native)
              BlendMode.OVERLAY -> g_2(R.string.imgly_blend_mode_overlay, it.native)
              BlendMode.HARDLIGHT -> g_2(R.string.imgly_blend_mode_hardlight, it.native)
              BlendMode.SOFTLIGHT -> g_2(R.string.imgly_blend_mode_softlight, it.native)
              BlendMode.SCREEN -> g_2(R.string.imgly_blend_mode_screen, it.native)
            }
          )
        }
      }

      val itemList = items
      if (itemList == null) {
        // With no items, the bundled pack becomes the overlay list as is.
        uiConfigOverlay.setOverlayList(availableOverlayList)
        return
      }

      // overwrite DataSource
      val overlayAssetItemList = uiConfigOverlay.overlayList
      // Unlike frames, no reset entry is prepended, so the catalog holds only the configured
      // items.
      overlayAssetItemList.clear()

      for (item in itemList) {
        var assetItem: AssetItem? = null

        // The identifier may still be null here, because it is checked only when no pack entry
        // matched.
        assetItem = availableOverlayList.getById(item.identifier)

        assetItem?.apply {
          item.name?.let { name = it }
          // The thumbnail is overridden only when both thumbnailURI and its uri are non-null.
          item.thumbnailURI?.uri?.let { thumbnailSource = ImageSource.create(it) }
        }

        if (assetItem == null) {
          val baseIdentifier = item.identifier
            ?: throw RuntimeException("Overlay identifier have to be non null")

          // A custom overlay without overlayURI throws NullPointerException, which escapes
          // applyOn.
          val overlaySource = ImageSource.create(item.overlayURI!!.uri)

          // defaultBlendMode falls back to the item's own default when it is not configured.
          val defaultBlendMode = item.defaultBlendMode.native

          assetConfig.addAssets(
            OverlayAsset(
              baseIdentifier,
              overlaySource,
              defaultBlendMode,
              1.0F
            )
          )

          // Unlike frames, a custom overlay must have a thumbnailURI, or the !! throws here.
          assetItem = AssetItem(
            baseIdentifier,
            item.name,
            ImageSource.create(item.thumbnailURI!!.uri)
          )
        }

        // Repeated identifiers are appended again, not merged.
        overlayAssetItemList.add(assetItem)
      }
    } catch (e: NoClassDefFoundError) {
      // Ignore
    }
  }
}
