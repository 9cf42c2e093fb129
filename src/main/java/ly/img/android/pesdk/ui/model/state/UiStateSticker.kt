/*
 * Holds a single mutable integer on an ImglyState model, starting at zero.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/** The sticker tool's open category: its index in the category list, the first one at the start. */
class UiStateSticker : ImglyState() {
    var selectedCategoryIndex = 0
}
