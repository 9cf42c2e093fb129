/*
 * Implemented by each entry of a panel list so the adapter can ask for its layout per key, its
 * view holder class and its view binding, and can read and reset a dirty flag.
 */
package ly.img.android.pesdk.ui.adapter

import android.view.View

/** An entry of a [PanelItemAdapter]: the layout it shows, the holder that binds it and its flags. */
interface AdapterItem {
    val isSelectable: Boolean

    fun getLayout(layoutKey: String): Int

    fun getViewHolderClass(): Class<out PanelItemAdapter.BaseItemViewHolder<*, *>>

    fun isDirty(): Boolean

    fun setDirtyFlag(dirty: Boolean)

    fun onBind(view: View)
}
