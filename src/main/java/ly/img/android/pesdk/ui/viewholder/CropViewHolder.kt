/*
 * Binds a crop item to a row that shows its name and either a static icon or a CropAspectView
 * drawing its ratio. bindData unwraps a ResettableCropItem to the item it wraps and picks which
 * view to show. createAsyncData produces a 64 dp thumbnail only for items without a static one,
 * and the two-argument bindData puts that bitmap into the icon view. Tapping an already selected
 * resettable item resets it and invalidates the row before the selection and item click are
 * dispatched.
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
import ly.img.android.pesdk.ui.panels.item.ResettableCropItem
import ly.img.android.pesdk.ui.view.CropAspectView
import ly.img.android.pesdk.ui.widgets.ImageSourceView

/**
 * The [PanelItemAdapter.StatefulItemViewHolder] of the [CropItem]
 */

@Keep
open class CropViewHolder @Keep constructor(v: View) : PanelItemAdapter.StatefulItemViewHolder<CropItem, Bitmap>(v), View.OnClickListener {
    /**
     * Kept exactly as bound, still wrapped, so onClick can reset a ResettableCropItem.
     */
    private var currentItemData: CropItem? = null
    private val textView: TextView? = v.findViewById(CropViewIds.textView)
    private val iconView: ImageSourceView? = v.findViewById(CropViewIds.iconView)
    private val aspectImage: CropAspectView? = v.findViewById(CropViewIds.image)
    val contentHolder = v.findViewById<View>(CropViewIds.contentHolder).also { it.setOnClickListener(this) }
    override fun onClick(v: View) {
        // A first tap only selects the item; the reset happens on a tap while the item is already
        // selected.
        if (contentHolder.isSelected) {
            val item = currentItemData
            if (item is ResettableCropItem) {
                item.reset()
                dispatchInvalidate()
            }
        }
        dispatchSelection()
        dispatchOnItemClick()
    }

    override fun setSelectedState(selected: Boolean) {
        contentHolder.isSelected = selected
    }

    /**
     * Checks the item as it is passed in, without unwrapping it.
     */
    override fun createAsyncData(item: CropItem): Bitmap? {
        return if (!item.hasStaticThumbnail()) {
            item.getThumbnailBitmap((64 * uiDensity).roundToInt())
        } else {
            null
        }
    }

    private val assetConfig: AssetConfig = stateHandler.getSettings(AssetConfig::class.java)
    private val cropAspectAssets = assetConfig.getAssetList(CropRatioAsset::class.java)

    override fun bindData(rawItem: CropItem) {
        currentItemData = rawItem

        // A resettable item is shown through the crop item it wraps.
        var item = if (rawItem is ResettableCropItem) {
            rawItem.cropItem
        } else {
            rawItem
        }
        textView?.text = item.getDisplayName(cropAspectAssets)

        if (item.hasStaticThumbnail()) {
            iconView?.apply {
                visibility = View.VISIBLE
                setImageSource(item.thumbnailSource)
            }
            aspectImage?.visibility = View.INVISIBLE
        } else {
            iconView?.visibility = View.INVISIBLE
            aspectImage?.apply {
                // An item with no matching ratio asset is treated as free, which hides the aspect
                // view.
                val ratioAsset = item.getAsset(cropAspectAssets) ?: CropRatioAsset.FREE
                if (ratioAsset.isFree()) {
                    visibility = View.INVISIBLE
                } else {
                    // Setting aspect makes the view redraw with the asset's ratio.
                    aspect = ratioAsset.getRatio().toFloat()
                    visibility = View.VISIBLE
                }
            }
        }
    }


    override fun bindData(item: CropItem, bitmap: Bitmap) {
        iconView?.setImageBitmap(bitmap)
    }

}
