/*
 * Holds the main menu settings as ImglySettings values: the ordered tool items, the optional
 * initial tool id, the restored flag and quick options built on demand. A new menu starts with the
 * photo tools. The first onPrepare of a new VESDK menu appends the video tools, then clears
 * defaultTools so they are never appended again. A menu made from a parcel starts with the flag
 * already false, so onPrepare never appends to it.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.ui.support.DataSourceIdItemList
import com.ralnoto.veve.R
import license.SettingsHolder
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.BaseToggleItem
import ly.img.android.pesdk.ui.panels.item.MenuItemWithState
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.ButtonIcons

/**
 * The main menu: its tools, in order (each item's id is the tool it opens), and the quick options
 * below them (undo, redo). The video editor's menu adds its own tools (trim, composition, audio) and
 * the play/pause option.
 */
class UiConfigMainMenu @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Each id here is also a key in UiStateMenu's panel class map, so opening an item's id builds
     * that tool's panel. List order is menu order.
     */
    private val tools: DataSourceIdItemList<MenuItemWithState> by ImglySettings.SettingValue(
        DataSourceIdItemList<MenuItemWithState>().apply {
            add(MenuItemWithState("imgly_tool_transform", R.string.imgly_tool_name_transform, null))
            add(MenuItemWithState("imgly_tool_filter", R.string.imgly_tool_name_filter, null))
            add(MenuItemWithState("imgly_tool_adjustment", R.string.imgly_tool_name_adjustment, null))
            add(MenuItemWithState("imgly_tool_focus", R.string.imgly_tool_name_focus, null))
            add(MenuItemWithState("imgly_tool_text", R.string.imgly_tool_name_text, null))
            add(MenuItemWithState("imgly_tool_text_design", R.string.imgly_tool_name_text_design, null))
            add(MenuItemWithState("imgly_tool_sticker", R.string.imgly_tool_name_sticker, null))
            add(MenuItemWithState("imgly_tool_overlay", R.string.imgly_tool_name_overlay, null))
            add(MenuItemWithState("imgly_tool_frame", R.string.imgly_tool_name_frame, null))
            add(MenuItemWithState("imgly_tool_brush", R.string.imgly_tool_name_brush, null))
        },
        DataSourceIdItemList::class.java, RevertStrategy.NONE, false,
        arrayOf("UiConfigMainMenu.TOOLS"), null, null, null, null, null
    )

    /** The tool opened right after the editor has loaded its source, if any. */
    var initialTool: String? by ImglySettings.SettingValue(
        null, String::class.java, RevertStrategy.NONE, false,
        arrayOf("UiConfigMainMenu.INITIAL_TOOL"), null, null, null, null, null
    )

    /** Whether the editor continues a saved state: then it keeps its selection and opens no tool. */
    var stateRestored: Boolean by ImglySettings.SettingValue(
        false, Boolean::class.javaObjectType, RevertStrategy.NONE, false,
        arrayOf("UiConfigMainMenu.STATE_RESTORED"), null, null, null, null, null
    )

    /** Set for a new menu (not one read from a parcel) until it knows its editor. */
    private var defaultTools = parcel == null

    /** The quick options, made when first read (the menu knows its editor by then). */
    val menuItems by lazy {
        DataSourceArrayList<OptionItem>().apply {
            add(BaseToggleItem(0, R.string.imgly_undo, ImageSource.create(ButtonIcons.UNDO)))
            add(BaseToggleItem(1, R.string.imgly_redo, ImageSource.create(ButtonIcons.REDO)))
            // Because the value is lazy, this check runs once, on first read. The play/pause item,
            // id 2, exists only if configType was VESDK at that moment.
            if (configType == SettingsHolder.VESDK) {
                add(BaseToggleItem(2, R.string.imgly_play_pause, ImageSource.create(ButtonIcons.PLAY_PAUSE)))
            }
        }
    }

    /**
     * getToolList and getItems return the same list object, so an edit made through one is seen
     * through the other.
     */
    fun getToolList() = tools
    fun getItems() = tools
    fun getInitialToolId() = initialTool
    fun isStateRestored() = stateRestored

    override fun hasChanges() = false

    override fun onPrepare() {
        super.onPrepare()
        // A new video editor's menu adds the video tools; a menu read from a parcel is kept.
        if (defaultTools && configType == SettingsHolder.VESDK) {
            // These are appended after the photo tools, so trim, composition and audio always come
            // last in menu order.
            tools.add(MenuItemWithState("imgly_tool_trim", R.string.imgly_tool_name_trim, null))
            tools.add(MenuItemWithState("imgly_tool_composition", R.string.imgly_tool_name_composition, null))
            tools.add(MenuItemWithState("imgly_tool_audio", R.string.imgly_tool_name_audio, null))
        }
        // Cleared on every call, so a second onPrepare on the same instance never appends the
        // video tools twice.
        defaultTools = false
    }

    companion object {
        /**
         * The same id as the first default tool item, and a key in UiStateMenu's panel map.
         */
        @JvmStatic
        fun getTransformToolId() = "imgly_tool_transform"

        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigMainMenu> = object : Parcelable.Creator<UiConfigMainMenu> {
            override fun createFromParcel(source: Parcel) = UiConfigMainMenu(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigMainMenu>(size)
        }
    }
}
