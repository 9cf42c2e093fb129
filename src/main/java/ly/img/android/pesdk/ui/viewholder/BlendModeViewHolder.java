/*
 * Shows one blend mode option as a list item. The constructor finds the text and content views and
 * listens for clicks on the content view. bindData puts the item's name into the text and the
 * accessibility description. setSelectedState marks the content view as selected and scales the
 * whole item between full size and a smaller size.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ItemBase;
import itemids.ColorPickerIds;

/**
 * The Blend Mode ViewHolder is an viewHolder for all the blend mode options available.
 */

@Keep
public class BlendModeViewHolder extends PanelItemAdapter.StatefulItemViewHolder<ItemBase, Void>
  implements View.OnClickListener {
    public final View contentHolder;
    private final TextView textView;
    /**
     * Scale factors for selected and unselected items. 14/18 is about 0.778, so an unselected item
     * is drawn at roughly 78% of its width and height.
     */
    static public float SELECTED_SCALE_VALUE = 1f;
    static public float DESELECTED_SCALE_VALUE = 14f / 18f;

    /**
     * @param item The Item view.
     */
    @Keep
    public BlendModeViewHolder(View item) {
        super(item);
        textView = item.findViewById(ColorPickerIds.textId);
        contentHolder = item.findViewById(ColorPickerIds.contentId);

        contentHolder.setOnClickListener(this);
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

        float scale = selectedState ? SELECTED_SCALE_VALUE : DESELECTED_SCALE_VALUE;
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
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
    }
}
