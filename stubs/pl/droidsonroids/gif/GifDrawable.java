// Stand-in for the android-gif-drawable library's GifDrawable (pl.droidsonroids.gif, native code the
// JVM host cannot load): a Drawable that plays a GIF, drawing the frame due at the current time.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {
    private final GifFrames frames;
    private final Bitmap[] bitmaps;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final long start = SystemClock.uptimeMillis();
    private final Runnable next = this::invalidateSelf;

    /**
     * Any stream is accepted; the library's GifDrawable throws IllegalArgumentException for a
     * stream that does not support marking.
     */
    public GifDrawable(InputStream stream) throws IOException {
        frames = new GifFrames(stream, null);
        bitmaps = new Bitmap[frames.pixels.length];
    }

    @Override
    public void draw(Canvas canvas) {
        // The animation repeats forever here, ignoring the GIF's loop count; the library's
        // GifDrawable stops once that count is reached.
        int index = frames.frameAt(SystemClock.uptimeMillis() - start);
        if (bitmaps[index] == null) {
            bitmaps[index] = Bitmap.createBitmap(frames.pixels[index], frames.width, frames.height, Bitmap.Config.ARGB_8888);
        }
        canvas.drawBitmap(bitmaps[index], null, getBounds(), paint);
        if (bitmaps.length > 1) {
            unscheduleSelf(next);
            scheduleSelf(next, SystemClock.uptimeMillis() + frames.durations[index]);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return frames.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return frames.height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
