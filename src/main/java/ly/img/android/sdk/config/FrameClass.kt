/*
 * Applies a frame configuration to the editor's SettingsList. If actions is set, it replaces the
 * frame tool options, and if items is set, it rebuilds the frame catalog. Each item is first
 * looked up by identifier in the bundled frame pack. A match is reused with its name and thumbnail
 * overridden. Otherwise a FrameAsset is built from the item's image groups and registered in the
 * asset config. When items is null the whole bundled pack is installed instead, and a
 * NoClassDefFoundError anywhere stops the work silently, keeping whatever was already applied.
 */
package ly.img.android.sdk.config

import app.frame.border.BorderStyle
import app.ui.support.DataSourceIdItemList
import asset.FrameAsset
import com.ralnoto.veve.R
import frameids.FrameIds
import resources.ButtonIcons
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.panels.item.AssetItem
import ly.img.android.pesdk.ui.panels.item.ThumbnailItem

class FrameClass {
  var items: Array<FrameItem>? = null

  var actions: Array<FrameAction>? = null

  @Suppress("TooGenericExceptionCaught")
  fun applyOn(settingsList: SettingsList) {
    try {
      val availableFrameList = DataSourceIdItemList<AssetItem>().apply {
        try {
          // If the pack class is absent, the list stays empty, so every configured item must then
          // carry its own image groups.
          addAll(os.FramePack.getFramePack())
        } catch (e: NoClassDefFoundError) {
          // Ignore
        }
      }
      val assetConfig: AssetConfig = settingsList.assetConfig
      val uiConfigFrame: UiConfigFrame = settingsList.getSettingsModel(UiConfigFrame::class.java)

      // Frame tools
      actions?.also { action ->
        val toolsOption = uiConfigFrame.optionList
        // Options are cleared only when actions is non-null: a null array keeps the current tools,
        // while an empty array removes them all.
        toolsOption.clear()
        action.forEach { frameAction ->
          val frameActionItem = when (frameAction) {
            FrameAction.REPLACE -> ThumbnailItem(5, FrameIds.frameOptionLabel5, ImageSource.create(ButtonIcons.iconFrameOption5))
            FrameAction.WIDTH -> ThumbnailItem(3, FrameIds.frameOptionLabel3, ImageSource.create(ButtonIcons.iconFrameOption3))
            FrameAction.OPACITY -> ThumbnailItem(4, FrameIds.frameOptionLabel4, ImageSource.create(ButtonIcons.iconFrameOption4))
          }
          // Options follow the order of the actions array, and duplicates are added again.
          toolsOption.add(frameActionItem)
        }
      }

      val itemList = items
      if (itemList == null) {
        // With no items, the whole bundled pack becomes the frame list, and the early return skips
        // the reset entry below.
        uiConfigFrame.setFrameList(availableFrameList)
        return
      }

      // Assemble Frame Asset Catalog
      val assetItemList = uiConfigFrame.frameList
      // With items set, the catalog is rebuilt from scratch and begins with the "imgly_frame_none"
      // reset entry.
      assetItemList.clear()

      // Add reset frame
      assetItemList.add(AssetItem("imgly_frame_none", R.string.imgly_frame_none, ImageSource.create(R.drawable.imgly_frame_none)))

      for (item in itemList) {
        // Only NoClassDefFoundError is caught, so this RuntimeException escapes applyOn, and
        // entries added before it stay in the list.
        val baseIdentifier = item.identifier
          ?: throw RuntimeException("Frame item must have an identifier")

        var assetItem: AssetItem? = null

        // A match is the pack's own AssetItem, so the overrides below change that object in place.
        assetItem = availableFrameList.getById(baseIdentifier, true)

        assetItem?.apply {
          item.name?.let { name = it }
          // The thumbnail is replaced only when both thumbnailURI and its uri are non-null.
          item.thumbnailURI?.uri?.let { thumbnailSource = ImageSource.create(it) }
        }


        if (assetItem == null) {
          // Frames not found in the pack need imageGroups, and a missing one throws.
          val imageGroups = item.imageGroups
            ?: throw RuntimeException("Frame image groups must be non null")

          // A side with no image group reaches BorderStyle as null.
          val border = BorderStyle(
            item.layoutMode.native,
            imageGroups.left?.native,
            imageGroups.top?.native,
            imageGroups.right?.native,
            imageGroups.bottom?.native
          )

          // The registered asset and the catalog entry below share baseIdentifier.
          assetConfig.putAssets(
            true,
            FrameAsset(baseIdentifier, border, item.relativeScale, false)
          )

          // Unlike overlays, a custom frame may have a null thumbnail source here.
          assetItem = AssetItem(
            baseIdentifier,
            item.name,
            item.thumbnailURI?.let { ImageSource.create(it.uri) }
          )
        }

        // Items that repeat an identifier are added again, not merged.
        assetItemList.add(assetItem)
      }
    } catch (e: NoClassDefFoundError) {
      // Ignore
    }
  }
}
