/*
 * Translates an optional adjustment configuration into the editor's adjustment tool list. applyOn
 * reads the UiConfigAdjustment model from the given SettingsList and edits its mainTools list in
 * place. When items is set, the list is rebuilt in the order of items, with a leading reset item
 * unless showResetButton is false. When items is null, at most the reset item is removed. Both
 * fields must be set before applyOn is called.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import com.ralnoto.veve.R
import ly.img.android.pesdk.ui.panels.item.ToolItem

/**
 * @property items array of adjustment settings to customize, order is will reflect the UI.
 */
class Adjustment {
    /**
     * Null keeps the existing tool list; a non-null array, even an empty one, replaces it.
     * Duplicates are not filtered, so a tool listed twice appears twice.
     */
    var items: Array<AdjustmentTool>? = null
    /**
     * When items is given, null counts as true; when items is null, null leaves the list
     * untouched. Only an explicit false removes the reset item.
     */
    var showResetButton: Boolean? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            // The !! throws if the settings list has no adjustment model, and that
            // NullPointerException is not caught by the NoClassDefFoundError handler below.
            val config = settingsList.getSettingsModel(UiConfigAdjustment::class.java)!!
            val list = config.mainTools
            val newItems = items

            if (newItems != null) {
                // Clearing first drops every earlier tool, including any reset item, so the reset
                // item can come back only through the next step and then always sits first.
                list.clear()
                if (showResetButton != false) {
                    list += ToolItem(14, R.string.imgly_adjustment_reset, ImageSource.create(R.drawable.imgly_icon_reset))
                }
                for (value in newItems) {
                    list.add(
                        when (value) {
                            // Each tool maps to a fixed ToolItem id, title and icon. The when is
                            // exhaustive over AdjustmentTool, so a new enum constant needs a
                            // branch here before this compiles.
                            AdjustmentTool.BLACKS -> ToolItem(12, R.string.imgly_adjustment_blacks, ImageSource.create(R.drawable.imgly_icon_adjust_blacks))
                            AdjustmentTool.BRIGHTNESS -> ToolItem(7, R.string.imgly_adjustment_brightness, ImageSource.create(R.drawable.imgly_icon_adjust_brightness))
                            AdjustmentTool.CLARITY -> ToolItem(4, R.string.imgly_adjustment_clarity, ImageSource.create(R.drawable.imgly_icon_adjust_clarity))
                            AdjustmentTool.CONTRAST -> ToolItem(5, R.string.imgly_adjustment_contrast, ImageSource.create(R.drawable.imgly_icon_adjust_contrast))
                            AdjustmentTool.EXPOSURE -> ToolItem(10, R.string.imgly_adjustment_exposure, ImageSource.create(R.drawable.imgly_icon_adjust_exposure))
                            AdjustmentTool.GAMMA -> ToolItem(3, R.string.imgly_adjustment_gamma, ImageSource.create(R.drawable.imgly_icon_adjust_gamma))
                            AdjustmentTool.HIGHLIGHTS -> ToolItem(9, R.string.imgly_adjustment_highlights, ImageSource.create(R.drawable.imgly_icon_adjust_highlights))
                            AdjustmentTool.SATURATION -> ToolItem(6, R.string.imgly_adjustment_saturation, ImageSource.create(R.drawable.imgly_icon_adjust_saturation))
                            AdjustmentTool.SHADOWS -> ToolItem(11, R.string.imgly_adjustment_shadows, ImageSource.create(R.drawable.imgly_icon_adjust_shadows))
                            AdjustmentTool.SHARPNESS -> ToolItem(15, R.string.imgly_adjustment_sharpness, ImageSource.create(R.drawable.imgly_icon_adjust_sharpness))
                            AdjustmentTool.TEMPERATURE -> ToolItem(8, R.string.imgly_adjustment_temperature, ImageSource.create(R.drawable.imgly_icon_adjust_temperature))
                            AdjustmentTool.WHITES -> ToolItem(13, R.string.imgly_adjustment_whites, ImageSource.create(R.drawable.imgly_icon_adjust_whites))
                        }
                    )
                }
            } else if (showResetButton == false) {
                // With items null, every other entry is kept and any entry with the reset item's
                // id 14 is removed, e.g. [reset, brightness] becomes [brightness].
                list.removeAll {
                    it.id == 14
                }
            }
        } catch (t: NoClassDefFoundError) {
            // Missing settings classes at runtime are ignored
            return
        }
    }
}
