/*
 * Rebuilds the focus panel's option list from the configured tools in config order, mapping each
 * tool to a FocusItem with a fixed index from 0 to 4. A null items array returns early and leaves
 * the panel unchanged. A none entry is guaranteed and is inserted at the front when the config
 * omits it.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFocus
import ly.img.android.pesdk.ui.panels.item.FocusItem

class Focus {
    fun applyOn(settingsList: SettingsList) {
        try {
            val items = items ?: return
            settingsList.getSettingsModel(UiConfigFocus::class.java).apply {
                val filterList = optionList
                filterList.clear()
                var hasNoneTool: Boolean = false
                for (toolConstant in items) {
                    when (toolConstant) {
                        FocusTool.NONE -> {
                            // hasNoneTool is set while the item is built, and a tool listed twice
                            // is added twice.
                            filterList.add(FocusItem(0).apply { hasNoneTool = true })
                        }

                        FocusTool.RADIAL -> {
                            filterList.add(FocusItem(1))
                        }

                        FocusTool.MIRRORED -> {
                            filterList.add(FocusItem(2))
                        }

                        FocusTool.LINEAR -> {
                            filterList.add(FocusItem(3))
                        }

                        FocusTool.GAUSSIAN -> {
                            filterList.add(FocusItem(4))
                        }
                    }
                }
                if (!hasNoneTool) {
                    filterList.add(0, FocusItem(0))
                }
            }
        } catch (e: NoClassDefFoundError) {
        }
    }

    var items: Array<FocusTool>? = null
}
