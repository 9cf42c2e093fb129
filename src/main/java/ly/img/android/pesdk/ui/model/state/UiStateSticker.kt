package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/** The sticker tool's open category. */
class UiStateSticker : ImglyState() {
    var selectedCategoryIndex = -1
}
