/*
 * An ArrayList of layer settings that also carries the LayerListSettings it belongs to. lastIndex
 * gives -1 when the list is empty.
 */
package app.state.events

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings

/**
 * The layers of a [LayerListSettings], bottom first.
 */
class LayerSettingsList(val owner: LayerListSettings) : ArrayList<AbsLayerSettings>() {
    fun lastIndex() = size - 1
}
