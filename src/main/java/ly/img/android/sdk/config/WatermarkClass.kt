/*
 * Carries the watermark options from configuration and writes the ones that are set onto the
 * editor's WatermarkSettings.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * The watermark put on the image: its image, its size and inset relative to the image, and where
 * it sits. Each value left null keeps the default of [WatermarkSettings].
 */
class WatermarkClass {
  var watermarkURI: URI? = null
  var size: Float? = null
  var inset: Float? = null
  var alignment: WatermarkAlignment? = null

  fun applyOn(settingsList: SettingsList) {
    // Only non-null values are written; a URI that yields no uri keeps the current image, like a
    // null watermarkURI.
    settingsList.getSettingsModel(WatermarkSettings::class.java).also { settings ->
      watermarkURI?.uri?.let { settings.image = ImageSource.create(it) }
      size?.let { settings.size = it }
      inset?.let { settings.inset = it }
      // The configuration enum is converted to the editor's own alignment type.
      alignment?.let { settings.alignment = it.native }
    }
  }
}
