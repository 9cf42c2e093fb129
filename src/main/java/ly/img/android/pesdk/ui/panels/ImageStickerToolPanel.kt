package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ColorItem2

/**
 * Base for sticker option panels; undo history covers only the layer list.
 */
abstract class ImageStickerToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val uiConfigSticker = stateHandler[UiConfigSticker::class]

    override val historySettings: Array<Class<out ly.img.android.pesdk.backend.model.state.manager.Settings<*>>>?
        get() = arrayOf(LayerListSettings::class.java)
    override val historyLevel: Int
        get() = -2

    override val colorList: ArrayList<ColorItem2>
        get() = uiConfigSticker.colorList

    protected var imageStickerSettings: ImageStickerLayerSettings? = null
        private set

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        // Only a selected image sticker is kept; any other selected layer type, or no selection,
        // leaves this null, so subclasses must handle null.
        imageStickerSettings = layerListSettings.selectedLayer as? ImageStickerLayerSettings
    }

    override fun onDetached() {
        super.onDetached()
        // Cleared on detach so the panel does not keep a layer after it closes; the next attach
        // reads the selection again.
        imageStickerSettings = null
    }
}
