/*
 * Binds a crop mask item to a row with a label and a CropMaskView. bindData sets the label only
 * for CropMaskItem instances, leaving it null for other CropItem types, and always shows the mask
 * view. createAsyncData asks the item for a thumbnail bitmap 64 dp in size. A tap dispatches the
 * selection before the item click.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import asset.CropRatioAsset
import kotlin.math.roundToInt
import kv.CropViewIds
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter
import ly.img.android.pesdk.ui.panels.item.CropItem
import ly.img.android.pesdk.ui.panels.item.CropMaskItem
import ly.img.android.pesdk.ui.view.CropMaskView

/**
 * The [PanelItemAdapter.StatefulItemViewHolder] of the [CropMaskItem]
 */

@Keep
open class CropMaskViewHolder @Keep constructor(v: View) : PanelItemAdapter.StatefulItemViewHolder<CropItem, Bitmap>(v), View.OnClickListener {
    private var currentItemData: CropItem? = null
    private val textView: TextView? = v.findViewById(CropViewIds.textView)
    private val maskImage: CropMaskView? = v.findViewById(CropViewIds.image)
    /**
     * Taps on this view reach onClick, and its selected flag is what setSelectedState toggles.
     */
    val contentHolder = v.findViewById<View>(CropViewIds.contentHolder).also { it.setOnClickListener(this) }

    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }

    override fun setSelectedState(selected: Boolean) {
        contentHolder.isSelected = selected
    }

    /**
     * Asset lists used to resolve the display name of each bound item.
     */
    private val assetConfig: AssetConfig = stateHandler.getSettings(AssetConfig::class.java)
    private val cropAspectAssets = assetConfig.getAssetList(CropRatioAsset::class.java)

    override fun bindData(rawItem: CropItem) {
        currentItemData = rawItem
        (rawItem as? CropMaskItem).also { item ->
            textView?.text = item?.getDisplayName(cropAspectAssets)
            maskImage?.visibility = View.VISIBLE
        }
    }


    override fun createAsyncData(item: CropItem): Bitmap? {
        return item?.getThumbnailBitmap((64 * uiDensity).roundToInt())

    }
}
