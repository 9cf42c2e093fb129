/*
 * Composite color picker inflated from a layout with three children: a hue strip, a saturation and
 * brightness field, and an alpha slider. A hue change is pushed into the field, which reports its
 * new color back. That color retints the alpha slider and, combined with the slider's alpha, forms
 * the ARGB value sent to the listener. setSelectedColor sets all three children from one color
 * without going through the hue or field listeners.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import itemids.ColorPickerIds;
import uiresources.ColorPickerLayouts;

public class ColorPickerView extends LinearLayout implements HueView.HueListener, AlphaView.AlphaListener, SelectView.SelectListener {
    private ColorSelectionListener listener;

    private final HueView hueView;
    private final AlphaView alphaView;
    private final SelectView selectView;

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void notifyListener() {
        if (this.listener != null) {
            // RGB comes from the field and alpha from the slider. For example, field 0xFF3366CC
            // with alpha 128 gives 0x803366CC. Nothing is built while no listener is set.
            int colorSelection = selectView.getColorSelection();
            int argb = Color.argb(
                    alphaView.getAlphaSelection(),
                    Color.red(colorSelection),
                    Color.green(colorSelection),
                    Color.blue(colorSelection)
            );

            listener.onColorPickerSelection(argb);
        }
    }


    @Override
    public void onColorChanged(int colorSelection) {
        alphaView.setColor(colorSelection);
        notifyListener();
    }


    @Override
    public void onAlphaChanged(int alpha) {
        notifyListener();
    }

    @Override
    public void onHueChanged(float hue) {
        // notify is true, so the field calls onColorChanged, which retints the alpha slider and
        // notifies the listener.
        selectView.setHue(hue, true);
    }

    public void setListener(ColorSelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int colorSelection) {
        float[] hsv = new float[3];
        Color.colorToHSV(colorSelection, hsv);

        // The strip is set separately because the field's setColor does not move it.
        hueView.setHueSelection(hsv[0]);
        selectView.setColor(colorSelection);
        alphaView.setColor(colorSelection);
        alphaView.setAlphaSelection(Color.alpha(colorSelection), false);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, ColorPickerLayouts.colorPicker, this);

        // Children are looked up right after inflating, so the layout must hold views with these
        // ids and types, or the casts fail or the fields are null.
        hueView = (HueView) findViewById(ColorPickerIds.hueView);
        alphaView = (AlphaView) findViewById(ColorPickerIds.alphaView);
        selectView = (SelectView) findViewById(ColorPickerIds.selectView);

        hueView.setListener(this);
        alphaView.setListener(this);
        selectView.setListener(this);
    }

    public interface ColorSelectionListener {
        void onColorPickerSelection(int colorSelection);
    }
}
