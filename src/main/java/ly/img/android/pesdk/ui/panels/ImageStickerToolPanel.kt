/*
 * Base for tool panels that edit the image sticker layer selected in the layer list. preAttach
 * keeps the selected layer only if it is an image sticker, and onDetached clears it. Subclasses
 * should therefore read imageStickerSettings only while attached, and must handle null. The color
 * options come from the sticker UI config.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ColorItem2

abstract class ImageStickerToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val uiConfigSticker = stateHandler[UiConfigSticker::class]

    override fun getHistorySettings(): Array<Class<out ly.img.android.pesdk.backend.model.state.manager.Settings<*>>>? =
        arrayOf(LayerListSettings::class.java)
    override fun getHistoryLevel(): Int =
        -2

    override fun getColorList(): ArrayList<ColorItem2> =
        uiConfigSticker.colorList

    protected var imageStickerSettings: ImageStickerLayerSettings? = null
        private set

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        // as? yields null when no layer is selected or when the selected layer is another kind.
        imageStickerSettings = layerListSettings.selectedLayer as? ImageStickerLayerSettings
    }

    override fun onDetached() {
        super.onDetached()
        imageStickerSettings = null
    }
}
