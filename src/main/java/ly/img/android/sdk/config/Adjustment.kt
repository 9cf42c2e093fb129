package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import ly.img.android.pesdk.ui.panels.item.d_2
import ou.c_2

/**
 * @property items array of adjustment settings to customize, order is will reflect the UI.
 */
class Adjustment {
    var items: Array<AdjustmentTool>? = null
    var showResetButton: Boolean? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val config = settingsList.getSettingsModel(UiConfigAdjustment::class.java)!!
            val list = config.L()
            val newItems = items

            if (newItems != null) {
                // A non-null items array replaces the whole list, so the UI order follows the
                // array. An empty array leaves at most the reset entry.
                list.clear()
                // The reset entry is added unless showResetButton is explicitly false, so null
                // counts as true. It goes in first, ahead of every tool.
                if (showResetButton != false) {
                    list += d_2(14, ru.d_2.h, ImageSource.create(c_2.C))
                }
                // Duplicates in items are not filtered, so the same tool appears once per
                // occurrence.
                for (value in newItems) {
                    list.add(
                        when (value) {
                            AdjustmentTool.BLACKS -> d_2(12, ru.d_2.a, ImageSource.create(ru.a_2.a))
                            AdjustmentTool.BRIGHTNESS -> d_2(7, ru.d_2.b, ImageSource.create(ru.a_2.b))
                            AdjustmentTool.CLARITY -> d_2(4, ru.d_2.c, ImageSource.create(ru.a_2.c))
                            AdjustmentTool.CONTRAST -> d_2(5, ru.d_2.d, ImageSource.create(ru.a_2.d))
                            AdjustmentTool.EXPOSURE -> d_2(10, ru.d_2.e, ImageSource.create(ru.a_2.e))
                            AdjustmentTool.GAMMA -> d_2(3, ru.d_2.f, ImageSource.create(ru.a_2.f))
                            AdjustmentTool.HIGHLIGHTS -> d_2(9, ru.d_2.g, ImageSource.create(ru.a_2.g))
                            AdjustmentTool.SATURATION -> d_2(6, ru.d_2.i, ImageSource.create(ru.a_2.h))
                            AdjustmentTool.SHADOWS -> d_2(11, ru.d_2.j, ImageSource.create(ru.a_2.i))
                            AdjustmentTool.SHARPNESS -> d_2(15, ru.d_2.k, ImageSource.create(ru.a_2.j))
                            AdjustmentTool.TEMPERATURE -> d_2(8, ru.d_2.l, ImageSource.create(ru.a_2.k))
                            AdjustmentTool.WHITES -> d_2(13, ru.d_2.m, ImageSource.create(ru.a_2.l))
                        }
                    )
                }
            } else if (showResetButton == false) {
                // With items null, the existing list is kept and only entries whose b() is 14 are
                // dropped. That is the same first argument used for the reset entry above.
                list.removeAll {
                    it.b() == 14
                }
            }
        } catch (t: NoClassDefFoundError) {
            // Missing settings classes at runtime are ignored
            return
        }
    }
}
