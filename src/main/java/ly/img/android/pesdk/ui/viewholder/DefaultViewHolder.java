/*
 * Shows an item's name and thumbnail, loading thumbnails that are not static in two steps.
 * bindData(item) sets the text and either the static thumbnail source or an empty image.
 * createAsyncData builds an AsyncResult, and its type parameter ties it to bindData(item,
 * asyncData), which shows the loaded bitmap or drawable. When there is no image view or the
 * thumbnail is static, createAsyncData returns null and the second bind does nothing.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.decoder.ImageFileFormat;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ItemBase;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import itemids.ColorPickerIds;
import license.SettingsHolder;

/**
 * This is the default Asset ViewHolder. This Holder can display multiple kind of assets.
 * An Image, Bitmap or Drawable.
 */
@Keep
public class DefaultViewHolder extends PanelItemAdapter.StatefulItemViewHolder<ItemBase, DefaultViewHolder.AsyncResult>
  implements View.OnClickListener {
    public final View contentHolder;
    private final TextView textView;
    private final ImageSourceView imageView;
    private final Context context;

    /**
     * @param item The Item view.
     */
    @Keep
    public DefaultViewHolder(View item) {
        super(item);
        textView = item.findViewById(ColorPickerIds.textId);
        imageView = item.findViewById(ColorPickerIds.imageId);
        contentHolder = item.findViewById(ColorPickerIds.contentId);

        contentHolder.setOnClickListener(this);
        // Kept for the license check in createAsyncData.
        context = item.getContext();
    }

    @Override
    public void onClick(View view) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setSelectedState(boolean selectedState) {
        contentHolder.setSelected(selectedState);
    }

    /**
     * Asynchronously loaded thumbnail, either a bitmap or a drawable.
     */
    protected static class AsyncResult {
        /**
         * Each constructor sets only one of the two fields, leaving the other null.
         */
        private Bitmap bitmap;
        private Drawable drawable;

        AsyncResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        AsyncResult(Drawable drawable) {
            this.drawable = drawable;
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected AsyncResult createAsyncData(ItemBase item) {
        if (imageView != null && !item.hasStaticThumbnail()) {
            ImageSource imageSource = item.getThumbnailSource();
            // Under the VESDK license type, a GIF thumbnail is returned as the image source's
            // drawable rather than decoded to a bitmap.
            if (imageSource != null && imageSource.getImageFormat() == ImageFileFormat.GIF && SettingsHolder.getLicenseType(context) == SettingsHolder.VESDK) {
                return new AsyncResult(imageSource.getDrawable());
            }
            // The thumbnail size is 64 units scaled by uiDensity and rounded. For example, density
            // 1.5 gives 96 pixels and 2.625 gives 168.
            Bitmap bitmap = item.getThumbnailBitmap(Math.round(64 * uiDensity));
            return new AsyncResult(bitmap);
        }
        return null;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void bindData(ItemBase item) {
        itemView.setContentDescription(item.getName());
        if (textView != null) {
            textView.setText(item.getName());
        }

        if (imageView != null) {
            if (item.hasStaticThumbnail()) {
                imageView.setImageSource(item.getThumbnailSource());
            } else {
                // Clears the previous item's image on a reused holder until the async result
                // arrives.
                imageView.setImageBitmap(null);
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void bindData(ItemBase someItem, AsyncResult asyncData) {
        if (imageView == null || asyncData == null) {
            return;
        }

        // The bitmap wins when it is set. Otherwise the drawable is used; it is null if the result
        // was built from a null bitmap, which clears the image.
        if (asyncData.bitmap != null) {
            imageView.setImageBitmap(asyncData.bitmap);
        } else {
            imageView.setImageDrawable(asyncData.drawable);
        }
    }
}
