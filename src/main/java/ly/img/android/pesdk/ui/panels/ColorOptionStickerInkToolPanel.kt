/*
 * Lets the shared image sticker color panel edit the sticker's colorize color; with no sticker
 * settings it reads 0 and writes nothing.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionStickerInkToolPanel @Keep constructor(
  stateHandler: StateHandler
) : ImageStickerToolPanel(stateHandler) {
  override fun getColor(): Int =
    imageStickerSettings?.colorizeColor ?: 0

  override fun setColor(color: Int) {
    imageStickerSettings?.colorizeColor = color
  }

  companion object
}
