/*
 * Lets the text color panel edit the text foreground, reading the current layer's color (0 if no
 * layer) and offering the foreground color list.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.ColorItem2

open class ColorOptionTextForegroundToolPanel @Keep constructor(
  stateHandler: StateHandler
) : TextToolPanel2(stateHandler) {

  override fun getColor(): Int =
    currentTextLayerSettings?.textStickerConfig?.color ?: 0

  override fun getColorList(): ArrayList<ColorItem2> =
    textConfig.foregroundColorList

  override fun setColor(color: Int) {
    // Stored in uiStateText regardless of selection; the layer is updated and re-rendered only
    // when one is present.
    uiStateText.color = color
    currentTextLayerSettings?.apply {
      textStickerConfig.color = color
      refreshText()
    }
  }

  companion object
}
