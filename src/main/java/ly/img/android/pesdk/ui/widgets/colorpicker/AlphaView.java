/*
 * Alpha slider for the colour picker. Touches from SliderView become an alpha from 0 to 255, which
 * is stored, drawn and reported to the listener. With notifyListener false, a caller can set the
 * value without the listener hearing it back.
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

/**
 * Vertical alpha slider over the current color: the top is opaque (255) and the bottom fully
 * transparent (0).
 */
public class AlphaView extends SliderView {
    private AlphaListener listener;

    private final Paint paint = new Paint();
    private int color = Color.BLACK;
    /**
     * Starts fully opaque, which matches a selector at the top.
     */
    private int alphaSelection = 255;

    public AlphaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    protected void onValueChanged(float value) {
        // Inverts the value: the top (0) gives 255, the bottom (1) gives 0, and 0.5 rounds to 128.
        setAlphaSelection(Math.round(255 * (1 - value)), true);
    }

    public void setAlphaSelection(int alphaSelection, boolean notifyListener) {
        this.alphaSelection = alphaSelection;
        redraw();
        if (listener != null && notifyListener) {
            listener.onAlphaChanged(alphaSelection);
        }
    }

    public int getAlphaSelection() {
        return alphaSelection;
    }

    /** The color that the slider fades out; its own alpha is ignored. */
    public void setColor(int color) {
        this.color = color;
        redraw();
    }

    private void redraw() {
        // invalidate must run on the UI thread, while postInvalidate lets other threads set the
        // colour or alpha.
        if (ThreadUtils.thisIsUiThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Forces full alpha for the top end and clears it for the bottom end, keeping the same
        // red, green and blue.
        int opaque = color | 0xFF000000;
        paint.setShader(new LinearGradient(0, sliderBounds.top, 0, sliderBounds.bottom, opaque, opaque & 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(sliderBounds, density * 2, density * 2, paint);
        // Maps the alpha back to a position, so 128 gives 1 - 128/255, just under 0.5.
        drawSelector(canvas, 1 - alphaSelection / 255f);
    }

    public void setListener(AlphaListener listener) {
        this.listener = listener;
    }

    public interface AlphaListener {
        void onAlphaChanged(int alpha);
    }
}
