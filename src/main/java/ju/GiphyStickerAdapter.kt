/*
 * Binds paged GIF search results to cells of a grid. Each cell loads the fixed-width rendition's
 * URL into an ImageSourceView, and a click hands an ImageSource of the original rendition's URL to
 * the sticker listener.
 */
package ju

import android.net.Uri
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.giphy.data.Data
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import sticker2.StickerSelectedListener

/**
 * Grid of the GIFs found: each cell shows a GIF's fixed-width rendition, cellRatio wide to one
 * high, and a click hands the original GIF to the listener.
 */
internal class GiphyStickerAdapter(
    private val listener: StickerSelectedListener,
    private val cellRatio: Float
) : PagingDataAdapter<Data, GiphyStickerAdapter.ViewHolder>() {

  class ViewHolder(val imageView: ImageSourceView) : RecyclerView.ViewHolder(imageView)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
      ViewHolder(object : ImageSourceView(parent.context, null) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec)
          // Height follows the measured width: 300 px wide with cellRatio 1.5 gives 200 px.
          setMeasuredDimension(measuredWidth, (measuredWidth / cellRatio).toInt())
        }
      })

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val images = getItem(position)?.images
    // A placeholder item, or one without a fixed-width URL, sets a null source.
    holder.imageView.setImageSource(images?.fixedWidth?.url?.let { ImageSource.create(Uri.parse(it)) })
    holder.imageView.setOnClickListener {
      // A click does nothing when the item has no original URL.
      images?.original?.url?.let { listener.onImageSource(ImageSource.create(Uri.parse(it))) }
    }
  }
}
