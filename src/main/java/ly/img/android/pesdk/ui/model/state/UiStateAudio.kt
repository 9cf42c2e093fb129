/*
 * Holds the audio gallery's selection: category index 0 by default and no track until one is
 * picked.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.ui.panels.item.ClickableItem

/** The audio gallery's open category and the track picked in it. */
class UiStateAudio : ImglyState() {
    var selectedCategory = 0
    var selectedAudio: ClickableItem? = null
}
