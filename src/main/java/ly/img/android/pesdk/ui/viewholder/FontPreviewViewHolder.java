package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import asset.FontAsset;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.panels.item.FontItem;
import fontids.FontPreviewIds;

/**
 * This class holds a View that visualize a Font, by displaying a preview text (see: FontAsset.lastTag).
 * Also there is a title by FontItem.getName() displayed.
 * <p>
 * The font is looked up in the AssetConfig and its typeface is loaded asynchronously.
 */
@Keep
public class FontPreviewViewHolder extends PanelItemAdapter.StatefulItemViewHolder<FontItem, Typeface>
  implements View.OnClickListener {
    private final TextView textView;
    private final TextView labelView;
    private final View contentHolder;
    private AssetConfig assetConfig;


    @Keep
    public FontPreviewViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(FontPreviewIds.textId);
        labelView = itemView.findViewById(FontPreviewIds.labelId);
        contentHolder = itemView.findViewById(FontPreviewIds.contentId);

        contentHolder.setOnClickListener(this);
        // The asset config is looked up once per holder and reused for each bind.
        assetConfig = stateHandler.getSettings2(AssetConfig.class);
    }

    @Override
    public void onClick(View view) {
        // Unlike the other holders, the item click is dispatched before selection.
        dispatchOnItemClick();
        dispatchSelection();
    }


    @Override
    public void setSelectedState(boolean selectedState) {
        contentHolder.setSelected(selectedState);
    }

    @Override
    protected Typeface createAsyncData(FontItem item) {
        // The font asset is found in the config's font list; a missing asset would fail at the
        // next call.
        FontAsset fontAsset = item.getAsset(assetConfig.getAssetList(FontAsset.class));
        return fontAsset.getTypeface();
    }

    @Override
    protected void bindData(FontItem ignore) {
        // The typeface is only set here if the font is already cached,
        // otherwise it is set when the async data arrives.

        FontAsset fontAsset = ignore.getAsset(assetConfig.getAssetList(FontAsset.class));

        // Only a cached typeface is applied synchronously, so uncached fonts are loaded off the
        // bind path.
        if (fontAsset.isCached()) {
            textView.setTypeface(fontAsset.getTypeface());
        }

        // Every font item shows the same shared preview text, with only the typeface differing.
        textView.setText(FontAsset.lastTag);
        labelView.setText(ignore.getName());
    }

    @Override
    protected void bindData(FontItem ignore, Typeface typeface) {
        super.bindData(ignore, typeface);
        textView.setTypeface(typeface);
    }
}
