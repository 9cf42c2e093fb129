/*
 * A ClickableItem that uses imgly_list_item_font as its layout and FontPreviewViewHolder as its
 * holder, in place of ItemBase's defaults. It is built from an id and a plain name, so it starts
 * without a thumbnail.
 */
package ly.img.android.pesdk.ui.panels.item

import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.viewholder.FontPreviewViewHolder
import res.R

/** A font of the font list; its id is the id of its font asset, shown as a preview in that font. */
open class FontItem(id: String?, name: String?) : ClickableItem(id, name) {
    override val layout: Int
        get() = R.layout.imgly_list_item_font

    override fun getViewHolderClass(): Class<out PanelItemAdapter.BaseItemViewHolder<*, *>> = FontPreviewViewHolder::class.java
}
