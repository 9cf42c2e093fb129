/*
 * Draws a brush preview: the setters only store size and hardness, render asks for a redraw, and
 * onDraw paints a centred white dot. Its radial gradient stays solid up to the hardness share of
 * the radius and then fades to transparent at the edge. RelativeContext converts between pixels
 * and units of the view's shorter side, and it reads the live view size.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one brush dot in the middle of the view: its width and its hardness, the share of the
 * radius that is drawn solid before the edge fades out.
 */
public class BrushToolPreviewView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RelativeContext relativeContext = new RelativeContext();
    private float size;
    private float hardness = 1f;

    public BrushToolPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeContext getRelativeContext() {
        return relativeContext;
    }

    /** @param size the brush width, in units of the relative context */
    public void setSize(float size) {
        this.size = size;
    }

    public void setHardness(float hardness) {
        this.hardness = Math.max(0f, Math.min(1f, hardness));
    }

    public void render() {
        // The setters don't redraw on their own, so call this after changing them.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // size is a width, so it is halved: in a 200 by 300 view, a size of 0.5 gives a radius of
        // 50 pixels.
        float radius = size * relativeContext.unitInPixels() / 2f;
        // Nothing is drawn before layout or at size 0, because RadialGradient rejects a radius
        // that isn't positive.
        if (radius <= 0f) return;
        // Capping below 1 keeps the middle stop ahead of the last one. Hardness 0 fades out from
        // the very centre.
        float[] stops = {0f, Math.min(hardness, 0.999f), 1f};
        int[] colors = {Color.WHITE, Color.WHITE, Color.TRANSPARENT};
        paint.setShader(new RadialGradient(getWidth() / 2f, getHeight() / 2f, radius, colors, stops, Shader.TileMode.CLAMP));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }

    /** Sizes in this view: one unit is the view's shorter side. */
    public class RelativeContext {
        float unitInPixels() {
            return Math.min(getWidth(), getHeight());
        }

        /** The length of the given pixels in units, as a share of the view's shorter side. */
        public double toRelativeSize(double pixels) {
            float unit = unitInPixels();
            // Before layout the unit is 0, and 0 is returned instead of dividing by it.
            return unit > 0 ? pixels / unit : 0;
        }
    }
}
