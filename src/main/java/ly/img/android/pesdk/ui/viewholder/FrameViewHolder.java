/*
 * Shows a frame item as a thumbnail with a label, and treats the asset id imgly_frame_none
 * specially. For that item the label stays visible and the thumbnail is made invisible once the
 * bitmap arrives; for other frames the label is hidden. bindData(item) must run before
 * bindData(item, bitmap), since it sets the isNoneFrameItem flag that the second call reads.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.panels.item.AssetItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

import frameids.FrameIds;

@Keep
public class FrameViewHolder extends PanelItemAdapter.StatefulItemViewHolder<AssetItem, Bitmap> implements View.OnClickListener {
    public final View contentHolder;
    protected final ImageSourceView imageView;
    protected final TextView labelTextView;

    /**
     * Set on each bind, so a reused holder takes the value of the item bound last.
     */
    private boolean isNoneFrameItem = false;

    /**
     * @param itemView The Item view.
     */
    @Keep
    public FrameViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(FrameIds.imageId);
        labelTextView = itemView.findViewById(FrameIds.labelId);
        contentHolder = itemView.findViewById(FrameIds.contentId);

        contentHolder.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    public void setSelectedState(boolean selectedState) {
        contentHolder.setSelected(selectedState);
    }

    @Override
    protected Bitmap createAsyncData(AssetItem item) {
        // Returning null skips loading for static thumbnails, which bindData shows directly.
        // Others are 64 units times uiDensity, for example 128 pixels at 2.0.
        if (item.hasStaticThumbnail()) {
            return null;
        }

        return item.getThumbnailBitmap(Math.round(64 * uiDensity));
    }

    @Override
    protected void bindData(AssetItem item) {
        isNoneFrameItem = "imgly_frame_none".equals(item.getAssetId());

        if (labelTextView != null) {
            labelTextView.setText(item.getName());
            // INVISIBLE hides the label but keeps its space in the layout.
            labelTextView.setVisibility(isNoneFrameItem ? View.VISIBLE : View.INVISIBLE);
        }

        if (imageView != null) {
            imageView.setContentDescription(item.getName());
            if (item.hasStaticThumbnail()) {
                imageView.setAlpha(1f);
                imageView.setImageSource(item.getThumbnailSource());
            } else {
                // Stays hidden until the bitmap bind sets alpha back to 1.
                imageView.setAlpha(0f);
            }
        }
    }

    @Override
    protected void bindData(AssetItem item, Bitmap bitmap) {
        super.bindData(item, bitmap);
        if (imageView != null) {
            imageView.setAlpha(1);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(isNoneFrameItem ? View.INVISIBLE : View.VISIBLE);
        }
    }

}
