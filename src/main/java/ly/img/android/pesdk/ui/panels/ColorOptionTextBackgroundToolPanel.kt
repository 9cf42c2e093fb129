/*
 * Lets the text color panel edit the text background, reading the current layer's background color
 * (0 if no layer) and offering the configured background color list.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.ColorItem2

@Keep
open class ColorOptionTextBackgroundToolPanel @Keep constructor(
  stateHandler: StateHandler
) : TextToolPanel2(stateHandler) {

  override fun getColor(): Int =
    currentTextLayerSettings?.textStickerConfig?.backgroundColor ?: 0

  override fun getColorList(): ArrayList<ColorItem2> =
    textConfig.backgroundColorList

  override fun setColor(color: Int) {
    // The color goes into uiStateText even when no text layer is selected. The layer itself
    // changes only when currentTextLayerSettings is non-null.
    uiStateText.backgroundColor = color
    currentTextLayerSettings?.apply {
      textStickerConfig.backgroundColor = color
      // refreshText is needed so the layer re-renders with the new background color.
      refreshText()
    }
  }

  companion object {
    const val TOOL_ID: String = "imgly_tool_text_background_color"
  }
}
