/*
 * Base for tool panels that edit the selected text layer. preAttach stores the layer list's
 * selected layer when it is a text layer, and onDetached sets it back to null. So
 * currentTextLayerSettings is null outside attachment or when a different layer is selected.
 * Subclasses also get the text UI config and the text UI state.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText

abstract class TextToolPanel2(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
    protected val textConfig = stateHandler[UiConfigText::class]
    protected val uiStateText = stateHandler[UiStateText::class]
    private val layerListSettings = stateHandler[LayerListSettings::class]

    override fun getHistorySettings(): Array<Class<out ly.img.android.pesdk.backend.model.state.manager.Settings<*>>>? =
        arrayOf(LayerListSettings::class.java)
    override fun getHistoryLevel(): Int =
        -2

    protected var currentTextLayerSettings: TextLayerSettings? = null
        private set

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // as? yields null for a missing selection or a non-text layer.
        currentTextLayerSettings = layerListSettings.selectedLayer as? TextLayerSettings
    }

    override fun onDetached() {
        super.onDetached()
        currentTextLayerSettings = null
    }
}
