/*
 * updateTitle looks up the current tool id in UiConfigMainMenu's tool list and wraps the found
 * item's name. Before the first call, currentTitleEntry is null.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The title of the tool shown: the name of its main menu item, empty for a tool without one.
 */
class UiState : ImglyState() {
    class TitleEntry(val title: CharSequence)

    var currentTitleEntry: TitleEntry? = null
        private set

    /** The tool stack changed: the title follows the current tool. */
    fun updateTitle(menuState: UiStateMenu) {
        val item = getStateModel(UiConfigMainMenu::class.java).getToolList().findItemById(menuState.getCurrentToolId())
        // The root id "imgly_tool_mainmenu" is not in the tool list, so the main menu's title is
        // empty.
        currentTitleEntry = TitleEntry(item?.name ?: "")
    }
}
