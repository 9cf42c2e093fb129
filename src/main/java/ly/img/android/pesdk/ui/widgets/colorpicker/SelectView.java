/*
 * Saturation and brightness field for one hue. Saturation grows left to right and brightness falls
 * top to bottom, drawn as a white-to-full-hue gradient under a transparent-to-black overlay.
 * Touches become a clamped saturation and value offset, which are stored, reported to the listener
 * as a color, and redrawn with a ring thumb at that point. setHue and setColor change the state
 * from code, and setColor never notifies. Until onSizeChanged has run there are no shaders and no
 * thumb to draw.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.geometry.MultiRect;

import ly.img.android.pesdk.utils.BitmapPool;
import ly.img.android.pesdk.utils.ThreadUtils;

public class SelectView extends View {
    private SelectListener listener;

    private float hue = 0;
    private float saturation = 0;
    /**
     * Stored as 1 - brightness, so 0 is full brightness at the top edge and 1 is black at the
     * bottom.
     */
    private float valueOffset = 0;

    private final RectF contentBounds = new RectF();
    private final Paint paint = new Paint();
    private final RectF gradientBounds = new RectF();
    protected Bitmap thumbBitmap;
    private final float density = getResources().getDisplayMetrics().density;
    private Shader saturationShader;
    private Shader brightnessShader;

    public SelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void updateShaders() {
        // The overlay runs from the hue with alpha 0 to opaque black, so lower rows darken the
        // saturation gradient drawn beneath it.
        int[] b = new int[]{
                Color.HSVToColor(0, new float[]{hue, 1.0f, 1.0f}),
                Color.HSVToColor(255, new float[]{hue, 1.0f, 0.0f})};

        int[] s = new int[]{
                Color.HSVToColor(255, new float[]{hue, 0.0f, 1.0f}),
                Color.HSVToColor(255, new float[]{hue, 1.0f, 1.0f})};

        saturationShader = new LinearGradient(0, 0, contentBounds.width(), 0, s, new float[]{0f, 1f}, Shader.TileMode.CLAMP);
        brightnessShader = new LinearGradient(0, 0, 0, contentBounds.height(), b, new float[]{0f, 1f}, Shader.TileMode.CLAMP);
    }

    private void notifyColorChanged(boolean notify) {
        // The listener receives the full-alpha color from getColorSelection. setColor passes false
        // here so it doesn't report back.
        if (this.listener != null && notify) {
            listener.onColorChanged(getColorSelection());
        }
    }

    private void createThumbBitmap() {
        // At density 2, d2 = 4, d3 = 6 and d9 = 18, so the bitmap is 48 by 56. The ring is a
        // 36-pixel circle from (6, 10) to (42, 46), centred at (24, 28), which is the bitmap's
        // centre. The extra height leaves room for the shadow shifted d2 downward.
        float d2 = density * 2;
        float d3 = density * 3;
        float d9 = density * 9;
        float x = (d3 + d9) * 2;
        float y = d2 * 2 + x;
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);

        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(d2);

        circlePaint.setShadowLayer(d3, 0, d2, 0x7f000000);
        MultiRect b = MultiRect.obtainFromFloats(d3, y / 2 - d9, x - d3, y / 2 + d9);
        thumbBitmap = BitmapPool.getInstance().obtain((int) Math.ceil(x), (int) Math.ceil(y), Bitmap.Config.ARGB_8888);
        // A bitmap is obtained on every size change and cleared to transparent first, so only the
        // ring and its shadow are drawn.
        thumbBitmap.eraseColor(Color.TRANSPARENT);
        Canvas c = new Canvas(thumbBitmap);
        c.drawOval(b, circlePaint);
        // The pooled rect is handed back once the oval is drawn.
        b.recycle();
    }

    protected void drawThumb(Canvas canvas, float saturation, float brightness) {
        if (thumbBitmap != null) {
            float v;
            float h;
            // The thumb's centre is placed at the selection point. For example, saturation 0.25 in
            // a 200-wide field starting at 0 gives 50, then half the bitmap width is subtracted.
            h = gradientBounds.left + gradientBounds.width() * saturation;
            v = gradientBounds.top + gradientBounds.height() * brightness;
            h -= thumbBitmap.getWidth() / 2f;
            v -= thumbBitmap.getHeight() / 2f;
            canvas.drawBitmap(thumbBitmap, h, v, paint);
        }
    }

    protected void setSelection(float saturation, float valueOffset) {
        this.saturation = saturation;
        this.valueOffset = valueOffset;
        // Touch input always notifies, unlike setColor.
        notifyColorChanged(true);
        if (ThreadUtils.thisIsUiThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void setHue(float hue, boolean notify) {
        this.hue = hue;
        updateShaders();
        notifyColorChanged(notify);
        if (ThreadUtils.thisIsUiThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    protected int getColorSelection() {
        // Brightness is 1 - valueOffset and alpha is always full; ColorPickerView adds the alpha
        // slider's value afterwards.
        return Color.HSVToColor(new float[]{hue, saturation, 1.0f - valueOffset});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn in this order so the partly transparent overlay darkens the opaque saturation
        // layer; reversed, the saturation layer would cover it.
        paint.setShader(saturationShader);
        canvas.drawRoundRect(gradientBounds, density * 2, density * 2, paint);

        paint.setShader(brightnessShader);
        canvas.drawRoundRect(gradientBounds, density * 2, density * 2, paint);

        drawThumb(canvas, saturation, valueOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = w - getPaddingRight();
        float bottom = h - getPaddingBottom();
        contentBounds.set(left, top, right, bottom);

        // The gradient area is the whole padded content rect. The thumb and shaders are rebuilt
        // here because both depend on size and density.
        gradientBounds.set(contentBounds.left, contentBounds.top, contentBounds.right, contentBounds.bottom);
        createThumbBitmap();
        updateShaders();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pX = event.getX();
        float pY = event.getY();

        // For example, a touch at (50, 150) in a 200 by 200 field at the origin gives s = 0.25 and
        // v = 0.75, which is brightness 0.25. Points outside are clamped to the edges, so dragging
        // past the border keeps the selection on it.
        float s = (pX - gradientBounds.left) / gradientBounds.width();
        float v = (pY - gradientBounds.top) / gradientBounds.height();

        s = s < 0 ? 0 : s > 1 ? 1 : s;
        v = v < 0 ? 0 : v > 1 ? 1 : v;

        setSelection(s, v);
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true;
    }


    public void setColor(int colorSelection) {
        float[] hsv = new float[3];
        Color.colorToHSV(colorSelection, hsv);
        this.saturation = hsv[1];
        // saturation and valueOffset are set before setHue, so its redraw already shows the new
        // thumb. notify false keeps ColorPickerView.setSelectedColor from triggering its listener.
        this.valueOffset = 1 - hsv[2];
        setHue(hsv[0], false);
    }


    public void setListener(SelectListener listener) {
        this.listener = listener;
    }


    public SelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public interface SelectListener {
        void onColorChanged(int colorSelection);
    }
}
