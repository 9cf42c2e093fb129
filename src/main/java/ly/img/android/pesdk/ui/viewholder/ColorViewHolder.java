/*
 * Shows a color item as a swatch with its name, plus an option icon that appears only while the
 * item is selected. bindData stores the bound item so that the two change hooks can act on it. The
 * hooks only update the item when the content view is selected, the holder is attached and the
 * item is an AdjustableColorItem. One copies the pipette state's current color into the item's
 * intensity; the other copies the pipette point into its width and height.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.panels.item.AdjustableColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;
import itemids.ColorPickerIds;

@Keep
public class ColorViewHolder extends PanelItemAdapter.StatefulItemViewHolder<ColorItem2, Void>
        implements View.OnClickListener {
    public final View contentHolder;
    private final TextView textView;
    private final View colorView;
    private final View itemOptionIcon;
    private ColorItem2 currentItem;
    /**
     * Read through the inherited state handler. Field initializers run after super(item) returns,
     * so the handler is available here.
     */
    private ColorPipetteState colorPipetteState = getStateHandler().getStateByClass(ColorPipetteState.class);

    /**
     * @param item The Item view.
     */
    @Keep
    public ColorViewHolder(View item) {
        super(item);
        textView = item.findViewById(ColorPickerIds.textId);
        colorView = item.findViewById(ColorPickerIds.colorId);
        contentHolder = item.findViewById(ColorPickerIds.contentId);
        itemOptionIcon = item.findViewById(ColorPickerIds.optionIconId);

        contentHolder.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        {
            dispatchSelection();
            dispatchOnItemClick();
        }
    }

    protected void onColorValueChanged() {
        if (contentHolder.isSelected() && isAttached) {
            if (currentItem instanceof AdjustableColorItem) {
                ((AdjustableColorItem) currentItem)
                        .setIntensity(colorPipetteState.getCurrentColor());
                // Only the color change requests an invalidate; the position hook below updates
                // the item without one.
                dispatchInvalidate();
            }
        }
    }

    protected void onPositionChanged() {
        if (contentHolder.isSelected() && isAttached) {
            if (currentItem instanceof AdjustableColorItem) {
                ((AdjustableColorItem) currentItem)
                        .setWidth(colorPipetteState.getPointX());
                ((AdjustableColorItem) currentItem)
                        .setHeight(colorPipetteState.getPointY());
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setSelectedState(boolean selectedState) {
        if (itemOptionIcon != null) {
            // GONE rather than INVISIBLE, so the hidden icon takes no space in the layout.
            itemOptionIcon.setVisibility(selectedState ? View.VISIBLE : View.GONE);
        }
        contentHolder.setSelected(selectedState);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void bindData(ColorItem2 item) {
        // Kept for onColorValueChanged and onPositionChanged, which otherwise have no reference to
        // the bound item.
        this.currentItem = item;

        itemView.setContentDescription(item.getName());
        if (textView != null) {
            textView.setText(item.getName());
        }

        if (colorView != null) {
            // The swatch background is the item's color as a packed ARGB int.
            colorView.setBackgroundColor(item.getColor().getArgbColor());
        }
    }

}
