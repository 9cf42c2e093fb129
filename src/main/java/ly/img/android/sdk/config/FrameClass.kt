package ly.img.android.sdk.config

import app.ui.support.DataSourceIdItemList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.panels.item.AssetItem as u_2
import ly.img.android.pesdk.ui.panels.item.ThumbnailItem as v_2

/**
 * Applies the frame settings to the editor's UI and asset configuration. Missing optional classes
 * end the whole apply silently.
 */
class FrameClass {
  var items: Array<FrameItem>? = null

  var actions: Array<FrameAction>? = null

  @Suppress("TooGenericExceptionCaught")
  fun applyOn(settingsList: SettingsList) {
    try {
      // Starts from the bundled frame pack. If the pack classes are absent, the list stays empty
      // instead of failing.
      val availableFrameList = DataSourceIdItemList<u_2>().apply {
        try {
          addAll(os.a_2.getFramePack())
        } catch (e: NoClassDefFoundError) {
          // Ignore
        }
      }
      val assetConfig: AssetConfig = settingsList.assetConfig
      val uiConfigFrame: UiConfigFrame = settingsList.getSettingsModel(UiConfigFrame::class.java)

      // Frame tools
      actions?.also { action ->
        val toolsOption = uiConfigFrame.Z()
        // A non-null actions array replaces the tool list entirely, so an empty array leaves no
        // frame tools.
        toolsOption.clear()
        action.forEach { frameAction ->
          val frameActionItem = when (frameAction) {
            FrameAction.REPLACE -> v_2(5, zu.d_2.c, ImageSource.create(ou.c_2.N))
            FrameAction.WIDTH -> v_2(3, zu.d_2.d, ImageSource.create(ou.c_2.k))
            FrameAction.OPACITY -> v_2(4, zu.d_2.b, ImageSource.create(ou.c_2.M))
          }
          toolsOption.add(frameActionItem)
        }
      }

      val itemList = items
      // With no items configured, the UI shows every bundled frame and skips the catalog rebuild
      // below.
      if (itemList == null) {
        uiConfigFrame.d0(availableFrameList)
        return
      }

      // Assemble Frame Asset Catalog
      val assetItemList = uiConfigFrame.X()
      assetItemList.clear()

      // Add reset frame
      assetItemList.add(u_2("imgly_frame_none", os.c_2.e, ImageSource.create(zu.a_2.a)))

      for (item in itemList) {
        val baseIdentifier = item.identifier
          ?: throw RuntimeException("Frame item must have an identifier")

        var assetItem: u_2? = null

        // An identifier that matches a bundled frame reuses that asset and only overrides its name
        // and thumbnail when given.
        assetItem = availableFrameList.k0(baseIdentifier, true)

        assetItem?.apply {
          item.name?.let { setName(it) }
          item.thumbnailURI?.uri?.let { setThumbnailSource(ImageSource.create(it)) }
        }


        // Unknown identifiers need image groups to build a new border asset. Without them the
        // apply throws.
        if (assetItem == null) {
          val imageGroups = item.imageGroups
            ?: throw RuntimeException("Frame image groups must be non null")

          val border = ft.a_2(
            item.layoutMode.native,
            imageGroups.top?.native,
            imageGroups.left?.native,
            imageGroups.right?.native,
            imageGroups.bottom?.native
          )

          // Registers the new frame asset before its UI item, so the item's identifier resolves to
          // an asset.
          assetConfig.putAssets(
            true,
            jt.g_2(baseIdentifier, border, item.relativeScale, false)
          )

          assetItem = u_2(
            baseIdentifier,
            item.name,
            item.thumbnailURI?.let { ImageSource.create(it.uri) }
          )
        }

        // Items keep the configured order. Duplicate identifiers add duplicate entries.
        assetItemList.add(assetItem)
      }
    } catch (e: NoClassDefFoundError) {
      // Ignore
    }
  }
}
