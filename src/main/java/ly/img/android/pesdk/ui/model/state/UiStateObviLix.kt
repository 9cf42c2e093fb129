/*
 * Two mutable defaults on an ImglyState model, starting from a fixed design id string and white.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/** The text design tool's last choices, used for the next text design: design and colour. */
class UiStateObviLix : ImglyState() {
    var designId = "imgly_text_design_celebrate"
    var color = Color.WHITE
}
