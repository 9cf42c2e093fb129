/*
 * Shows a color item as a small square tinted through a color filter instead of a background
 * color. bindData scales the red, green, blue and alpha channels of the color view's drawing by
 * the item's channels, using a reused matrix and paint, and applies them through a hardware layer.
 * setSelectedState marks the content view as selected and shows the option icon only while
 * selected.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import ly.img.android.pesdk.ui.adapter.PanelItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;
import itemids.ColorPickerIds;

/**
 * This class holds a ColorView.
 * The view displays a colored square for a color item.
 */
@Keep
public class SmallColorViewHolder extends PanelItemAdapter.StatefulItemViewHolder<ColorItem2, Void>
        implements View.OnClickListener {
    public final View contentHolder;
    private final TextView textView;
    private final View colorView;
    private final View itemOptionIcon;
    /**
     * Reused across binds; each bind replaces its color filter.
     */
    private final Paint paint = new Paint();
    /**
     * The color matrix, in the form...
     * [ R, 0, 0, 0, 0, 0, G, 0, 0, 0, 0, 0, B, 0, 0, 0, 0, 0, A, 0 ]
     */
    private final float[] colorMatrixValues = {1F, 0F, 0F, 0F, 0F, 0F, 1F, 0F, 0F, 0F, 0F, 0F, 1F, 0F, 0F, 0F, 0F, 0F, 1F, 0F};

    @Keep
    public SmallColorViewHolder(View item) {
        super(item);
        textView = item.findViewById(ColorPickerIds.textId);
        colorView = item.findViewById(ColorPickerIds.colorId);
        contentHolder = item.findViewById(ColorPickerIds.contentId);
        itemOptionIcon = item.findViewById(ColorPickerIds.optionIconId);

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
        if (itemOptionIcon != null) {
            // GONE removes the hidden icon from the layout.
            itemOptionIcon.setVisibility(selectedState ? View.VISIBLE : View.GONE);
        }

        contentHolder.setSelected(selectedState);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void bindData(ColorItem2 item) {
        itemView.setContentDescription(item.getName());
        if (textView != null) {
            textView.setText(item.getName());
        }

        if (colorView != null) {
            int color = item.getColor().getArgbColor();
            int colorR = Color.red(color);
            int colorG = Color.green(color);
            int colorB = Color.blue(color);
            int colorA = Color.alpha(color);


            // Indices 0, 6, 12 and 18 form the diagonal of the 4x5 row-major matrix, so each
            // output channel is the input channel times the item's channel over 255. For example,
            // the color (A 255, R 255, G 51, B 0) gives 1.0, 0.2, 0.0 and 1.0, which turns a white
            // pixel into a fully opaque (255, 51, 0).
            colorMatrixValues[0] = colorR / 255F;
            colorMatrixValues[6] = colorG / 255F;
            colorMatrixValues[12] = colorB / 255F;
            colorMatrixValues[18] = colorA / 255F;

            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrixValues));
            // Draw through a hardware layer so the color filter is applied
            colorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }
}
