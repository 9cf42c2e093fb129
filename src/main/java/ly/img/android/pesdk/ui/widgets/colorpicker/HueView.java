/*
 * Hue slider built on SliderView. It paints a 361-stop gradient from hue 360 at position 0 to hue
 * 0 at position 1, and draws the selector where the current hue sits. Slider movement arrives
 * through onValueChanged, is turned into a hue and passed to the listener, while setHueSelection
 * moves the selector without notifying. The gradient is rebuilt on each size change because its
 * coordinates come from sliderBounds.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import ly.img.android.pesdk.utils.ThreadUtils;

public class HueView extends SliderView {
    private HueListener listener;

    private final Paint paint;

    final int hueRange = 360;
    private float hueSelection = 0;
    private Shader hueShader;

    public HueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void buildHueGradient() {
        // One stop per whole degree with both ends included, so stop i sits at i/360 with hue 360
        // - i. For example, stop 90 sits at 0.25 with hue 270.
        float[] position = new float[hueRange + 1];
        int[] colors = new int[hueRange + 1];
        for (int i = 0; i <= hueRange; i++) {
            position[i] = i / (float) hueRange;
            colors[i] = Color.HSVToColor(new float[]{hueRange - i, 1.0f, 1.0f});
        }
        hueShader = new LinearGradient(sliderBounds.top, sliderBounds.left, sliderBounds.top, sliderBounds.bottom, colors, position, Shader.TileMode.CLAMP);
    }


    @Override
    protected void onValueChanged(float contentValue) {
        // Inverted so that slider value 0 is hue 360. A value of 0.25 gives 360 - 90 = 270.
        setHueValue((float) hueRange - contentValue * hueRange, true);
    }

    private void setHueValue(float hueSelection, boolean notifyListener) {
        this.hueSelection = hueSelection;
        // invalidate is only allowed on the UI thread, so calls from other threads use
        // postInvalidate.
        if (ThreadUtils.thisIsUiThread()) {
            invalidate();
        } else {
            postInvalidate();
        }

        if (listener != null && notifyListener) {
            listener.onHueChanged(this.hueSelection);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewBounds.set(0, 0, getWidth(), getHeight());

        paint.setShader(hueShader);
        canvas.drawRoundRect(sliderBounds, density * 2, density * 2, paint);
        // The selector position is the inverse of onValueChanged: hue 270 maps back to (360 - 270)
        // / 360 = 0.25.
        drawSelector(canvas, (hueRange - hueSelection) / (float) hueRange);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildHueGradient();
    }

    public void setHueSelection(float hueSelection) {
        // No listener call, so ColorPickerView.setSelectedColor does not come back through
        // onHueChanged.
        setHueValue(hueSelection, false);
    }

    public void setListener(HueListener listener) {
        this.listener = listener;
    }

    public HueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        setWillNotDraw(false);
    }

    public interface HueListener {
        void onHueChanged(float hue);
    }
}
