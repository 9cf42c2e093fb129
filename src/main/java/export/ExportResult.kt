package export

import android.content.Intent
import android.net.Uri
import license.SettingsHolder
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/** What an editor hands back when it closes: how it ended, its uris and its settings. */
class ExportResult private constructor(
  val status: Status,
  val product: SettingsHolder?,
  val sourceUri: Uri?,
  val resultUri: Uri?,
  val settingsList: SettingsList?
) {
  enum class Status { CANCELED, EXPORT_DONE, DONE_WITHOUT_EXPORT }

  fun toIntent(): Intent = Intent().apply {
    putExtra(EXTRA_STATUS, status.name)
    product?.let { putExtra(EXTRA_PRODUCT, it.name) }
    putExtra(EXTRA_SOURCE_URI, sourceUri)
    putExtra(EXTRA_RESULT_URI, resultUri)
    putExtra(EXTRA_SETTINGS_LIST, settingsList)
  }

  class Builder(private val status: Status) {
    private var product: SettingsHolder? = null
    private var sourceUri: Uri? = null
    private var resultUri: Uri? = null
    private var settingsList: SettingsList? = null

    fun getStatus() = status
    fun setProduct(product: SettingsHolder?) = apply { this.product = product }
    fun setSourceUri(uri: Uri?) = apply { sourceUri = uri }
    fun setResultUri(uri: Uri?) = apply { resultUri = uri }
    fun setSettingsList(settingsList: SettingsList?) = apply { this.settingsList = settingsList }

    fun build() = ExportResult(status, product, sourceUri, resultUri, settingsList)

    fun toIntent() = build().toIntent()
  }

  companion object {
    const val EXTRA_STATUS = "EXPORT_STATUS"
    const val EXTRA_PRODUCT = "EXPORT_PRODUCT"
    const val EXTRA_SOURCE_URI = "SOURCE_IMAGE_URI"
    const val EXTRA_RESULT_URI = "RESULT_IMAGE_URI"
    const val EXTRA_SETTINGS_LIST = "SETTINGS_LIST"
  }
}
