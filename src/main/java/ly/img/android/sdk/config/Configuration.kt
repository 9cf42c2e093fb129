/*
 * Holds one optional part per editor area; applyOn walks them in a fixed order, export first, then
 * the tool menu, then each remaining part writing its own settings model.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu

/**
 * The root of a configuration map (ConfigLoader.readFrom): each part left null keeps the editor's
 * defaults.
 */
class Configuration {
    var tools: Array<Tool>? = null
    var export: Export? = null
    var adjustment: Adjustment? = null
    var audio: AudioClass? = null
    var brush: Brush? = null
    var composition: CompositionClass? = null
    var filter: FilterClass? = null
    var focus: Focus? = null
    var frame: FrameClass? = null
    var obvilix: Obvilix? = null
    var overlay: OverlayClass? = null
    /**
     * Internal properties get a mangled JVM name, so the setter is pinned to setSticker for
     * callers outside the module.
     */
    @set:JvmName("setSticker")
    internal var sticker: StickerClass? = null
    var text: Text? = null
    var watermark: WatermarkClass? = null

    fun applyOn(settingsList: SettingsList) {
        export?.applyOn(settingsList)
        // The main menu keeps only the configured tools, in the configured order.
        tools?.let { tools ->
            try {
                // Throws NoClassDefFoundError when the menu class is absent; the catch then leaves
                // the menu untouched, since nothing is cleared yet.
                val toolList = settingsList.getSettingsModel(UiConfigMainMenu::class.java).getToolList()
                // The copy keeps every known tool while toolList is cleared and refilled from it.
                val known = ArrayList(toolList)
                toolList.clear()
                // Example: OBVILIX first puts the text design entry first; a tool matching no id
                // adds nothing, and a tool listed twice appears twice.
                tools.forEach { tool ->
                    val id = if (tool == Tool.OBVILIX) "imgly_tool_text_design" else "imgly_tool_" + tool.toValue()
                    toolList.addAll(known.filter { it.id == id })
                }
            } catch (e: NoClassDefFoundError) {
            }
        }
        adjustment?.applyOn(settingsList)
        audio?.applyOn(settingsList)
        brush?.applyOn(settingsList)
        composition?.applyOn(settingsList)
        filter?.applyOn(settingsList)
        focus?.applyOn(settingsList)
        frame?.applyOn(settingsList)
        obvilix?.applyOn(settingsList)
        overlay?.applyOn(settingsList)
        sticker?.applyOn(settingsList)
        text?.applyOn(settingsList)
        watermark?.applyOn(settingsList)
    }
}
