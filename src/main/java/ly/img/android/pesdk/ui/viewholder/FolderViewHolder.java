/*
 * Shows a folder item with its name and thumbnail. A click only dispatches the item click, never a
 * selection, and the selected look comes from the item's own isSelected flag, applied in bindData.
 * A static thumbnail is shown at once. Otherwise the image view is hidden with zero alpha until
 * the bitmap from createAsyncData is passed to the two-argument bindData, which makes it opaque.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import itemids.ColorPickerIds;

/**
 * This Asset ViewHolder is for items that are Folders.
 * The FolderView handles click events.
 */
@Keep
public class FolderViewHolder extends PanelItemAdapter.StatefulItemViewHolder<FolderItem, Bitmap>
  implements View.OnClickListener {
    public final View contentHolder;
    private final TextView textView;
    private final ImageSourceView imageView;

    /**
     * @param item The Item view.
     */
    @Keep
    public FolderViewHolder(View item) {
        super(item);
        textView = item.findViewById(ColorPickerIds.textId);
        imageView = item.findViewById(ColorPickerIds.imageId);
        contentHolder = item.findViewById(ColorPickerIds.contentId);

        contentHolder.setOnClickListener(this);
        // We want touches on this item too
        receiveTouches = true;
    }

    @Override
    public void onClick(View view) {
        // Folder click
        dispatchOnItemClick();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setSelectedState(boolean selectedState) {
        // Selected state is updated in bindData
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected Bitmap createAsyncData(FolderItem item) {
        // Static thumbnails are already set in bindData, so no bitmap is loaded for them. Others
        // are 64 units scaled by uiDensity, for example 192 pixels at density 3.
        if (item.hasStaticThumbnail()) {
            return null;
        }

        return item.getThumbnailBitmap(Math.round(64 * uiDensity));
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void bindData(FolderItem item) {
        itemView.setContentDescription(item.getName());
        // Selection is read from the item here because setSelectedState is empty.
        itemView.setSelected(item.isSelected());
        if (textView != null) {
            textView.setText(item.getName());
        }

        if (imageView != null) {
            if (item.hasStaticThumbnail()) {
                imageView.setAlpha(1);
                imageView.setImageSource(item.getThumbnailSource());
            } else {
                // Alpha 0 keeps the view's layout space while hiding the previous item's image on
                // a reused holder.
                imageView.setAlpha(0);
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void bindData(FolderItem item, Bitmap bitmap) {
        if (imageView != null) {
            imageView.setAlpha(1);
            imageView.setImageBitmap(bitmap);
        }
    }
}
