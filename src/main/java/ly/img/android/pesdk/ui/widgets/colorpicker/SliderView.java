/*
 * Base class for the colour picker's vertical sliders. onSizeChanged lays out the slider area.
 * onTouchEvent turns the touch height into a value from 0 to 1 and hands it to the subclass, which
 * draws the slider and calls drawSelector.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider of the color picker: a touch at the top is value 0, at the bottom 1. The
 * subclass draws the slider into {@link #sliderBounds} and the selector with
 * {@link #drawSelector(Canvas, float)}.
 */
public abstract class SliderView extends View {
    /**
     * Pixels per dp, used for every inset, stroke and selector size.
     */
    protected final float density = getResources().getDisplayMetrics().density;
    protected final RectF viewBounds = new RectF();
    protected final RectF sliderBounds = new RectF();
    private final Paint selectorPaint = new Paint();

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectorPaint.setAntiAlias(true);
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setColor(Color.WHITE);
        selectorPaint.setStrokeWidth(density * 2);
    }

    /** The slider was moved to the value (0 to 1). */
    protected abstract void onValueChanged(float value);

    /** Draws the selector across the slider at the value (0 to 1). */
    protected void drawSelector(Canvas canvas, float value) {
        // The selector is a 6dp tall rounded bar that spans the full view width. It is centred on
        // the value's height within sliderBounds.
        float y = sliderBounds.top + sliderBounds.height() * value;
        float d3 = density * 3;
        canvas.drawRoundRect(viewBounds.left, y - d3, viewBounds.right, y + d3, d3, d3, selectorPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewBounds.set(0, 0, w, h);
        // Inset so the selector stays inside the view at both ends.
        float d6 = density * 6;
        // With density 2, a height of 200 and no padding, sliderBounds runs from 12 to 188.
        sliderBounds.set(getPaddingLeft() + d6, getPaddingTop() + d6, w - getPaddingRight() - d6, h - getPaddingBottom() - d6);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With those bounds, y 100 gives (100 - 12) / 176 = 0.5, and touches above or below the
        // bounds are clamped to 0 or 1.
        float value = (event.getY() - sliderBounds.top) / sliderBounds.height();
        onValueChanged(value < 0 ? 0 : value > 1 ? 1 : value);
        // Consuming every event, including the first down, keeps the drag's move events coming to
        // this view.
        return true;
    }
}
