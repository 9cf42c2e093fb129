/*
 * Copies the Giphy key, rating and language into the list's GiphySettings, but only for the Giphy
 * sticker category.
 */
package ly.img.android.sdk.config

import java.util.Locale

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.panels.item.ClickableItem

public class StickerCategoryProvider {
    public var apiKey: String? = null
    public var rating: String? = null
    public var language: String? = null

    /**
     * A null category gives null == id, which is false, so nothing is applied.
     */
    public fun applyOn(settingsList: SettingsList, category: ClickableItem?) {
        // Missing optional classes are tolerated and treated as "not Giphy".
        val isGiphy: Boolean? = try {
            category?.id == "imgly_sticker_category_giphy"
        } catch (e: NoClassDefFoundError) {
            // A null result falls to false below, leaving the settings untouched.
            null
        }
        if (isGiphy ?: false) {
            val settings = settingsList.getSettingsModel(GiphySettings::class.java)
            settings.apiKey = apiKey
            settings.rating = rating
            // With no language set, the default locale's language code is used, e.g. "en".
            settings.language = language ?: Locale.getDefault().language
        }
    }
}
