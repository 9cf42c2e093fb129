/*
 * State of the colour pipette UI layer: the sampling point, a double-buffered bitmap of fetched
 * pixels, and a colour that eases toward the sampled pixel. setPixels fills the spare bitmap,
 * takes its centre pixel as the sample and swaps buffers under the read lock; a reader brackets
 * its use with acquireBitmap and releaseBitmap. smoothToSample blends the shown colour toward the
 * sample and schedules a timer whose callback snaps it to the target.
 */
package ly.img.android.pesdk.backend.model.state;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.layer.ColorPipetteLayer;
import ly.img.android.pesdk.backend.layer.base.LayerBehavior;
import ly.img.android.pesdk.utils.DelayedAction;

public class ColorPipetteState extends AbsUILayerState implements DelayedAction.DelayedActionListener<Enum<?>> {
    /**
     * Starts true, so the first consumeReset after construction returns true.
     */
    private final AtomicBoolean needsReset = new AtomicBoolean(true);
    /**
     * -1 marks no position yet; setPosition clamps to 0, and hasPosition needs both coordinates
     * above 0.
     */
    private float pointX = -1;
    private float pointY = -1;
    private int targetColor = 0;
    private int currentColor = 0;
    private int sampleColor = 0;
    /**
     * writeLock serialises producers in setPixels; readLock stops the buffer swap while a reader
     * holds the bitmap from acquireBitmap.
     */
    private final Lock writeLock = new ReentrantLock();
    private final Lock readLock = new ReentrantLock();
    private Bitmap readyBitmap = null;
    private Bitmap spareBitmap = null;
    private final DelayedAction<Enum<?>> smoothingTimer = new DelayedAction<Enum<?>>(null).setListener(this);
    private static int smoothingDivisor = 10;

    public boolean hasPosition() {
        return pointX > 0 && pointY > 0;
    }

    @Override
    public String getLayerName() {
        return null;
    }

    @Override
    public boolean isUiVisible() {
        return true;
    }

    @Override
    protected LayerBehavior createLayer() {
        return new ColorPipetteLayer(getStateHandler());
    }

    @Override
    public Integer getLayerStateId() {
        return 2;
    }

    /**
     * Get current bitmap and lock for writes.
     *
     * @return the current bitmap
     */
    public Bitmap acquireBitmap() {
        // Stays locked after return, so the same thread must call releaseBitmap, because a
        // ReentrantLock can only be unlocked by its owner. The result is null until the first
        // setPixels.
        readLock.lock();
        return readyBitmap;
    }

    public boolean consumeReset() {
        // True only for the first call after each requestReset, as the flag is cleared atomically.
        return needsReset.compareAndSet(true, false);
    }

    public int getTargetColor() {
        return targetColor;
    }

    public float getPointX() {
        return pointX;
    }

    public float getPointY() {
        return pointY;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    @Override
    public boolean isPersistable() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected void smoothColor(int sample) {
        // Forces full alpha, so the target colour is always opaque.
        sample = sample | 0xff000000;
        int currA = Color.alpha(currentColor);
        int currR = Color.red(currentColor);
        int currG = Color.green(currentColor);
        int currB = Color.blue(currentColor);

        int goalA = Color.alpha(sample);
        int goalR = Color.red(sample);
        int goalG = Color.green(sample);
        int goalB = Color.blue(sample);

        final float divisor = (float) smoothingDivisor;
        float ratio = 1f / divisor;
        float revRatio = 1f - ratio;

        // Each channel moves 1/smoothingDivisor of the way: red 0 toward 200 gives round(0 * 0.9 +
        // 200 * 0.1) = 20, then 38 on the next step.
        currA = Math.round(currA * revRatio + goalA * ratio + 0.001f);
        currR = Math.round(currR * revRatio + goalR * ratio);
        currG = Math.round(currG * revRatio + goalG * ratio);
        currB = Math.round(currB * revRatio + goalB * ratio);

        currentColor = Color.argb(currA, currR, currG, currB);

        // COLOR fires only when the sample changes; SMOOTH_COLOR fires on every step until the
        // blended colour equals the sample.
        if (targetColor != sample) {
            targetColor = sample;
            notifyChanged("ColorPipetteState.COLOR");
        }
        if (sample != currentColor) {
            notifyChanged("ColorPipetteState.SMOOTH_COLOR");
        }


        // Start the next iteration.
        final int timeSteps = smoothingDivisor * 1000 / 60;
        // timeSteps is 10 * 1000 / 60 = 166 in integer arithmetic; the listener set on
        // smoothingTimer is this state's onPopupTimeout.
        smoothingTimer.schedule(timeSteps);
    }

    @Override
    public void onPopupTimeout(Enum<?> enumType) {
        // The colour snaps to the target and COLOR fires only while this pipette is the active
        // layer.
        if (isActiveLayer()) {
            currentColor = targetColor;
            notifyChanged("ColorPipetteState.COLOR");
        }
    }

    /**
     * Reset the last position and colors of the previous pipette entry.
     */
    public void requestReset() {
        needsReset.set(true);
    }

    /**
     * Set the position for the point sampler. Negative values are clamped to 0.
     *
     * @param x x position
     * @param y y position
     */
    public void setPosition(float x, float y) {
        pointX = Math.max(x, 0);
        pointY = Math.max(y, 0);
        notifyChanged("ColorPipetteState.POSITION");
    }

    /**
     * Save the pixels to the internal buffer, this may block until the bitmap is released by the reader.
     *
     * @param pixels the pixels that has been fetched from the frame buffer
     * @param width  the width of the pixels
     * @param height the height of the pixels
     */
    public void setPixels(int[] pixels, int width, int height) {
        writeLock.lock();

        Bitmap bitmap = spareBitmap;
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Takes the middle element: a 3 x 3 block has 9 pixels, giving index 4, the centre.
        sampleColor = pixels[(pixels.length - 1) / 2];
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        // Blocks while a reader holds the current ready bitmap, so the buffers are never swapped
        // under it.
        readLock.lock();

        spareBitmap = readyBitmap;
        readyBitmap = bitmap;

        readLock.unlock();
        writeLock.unlock();
    }

    public void smoothToSample() {
        smoothColor(sampleColor);
    }

    /**
     * Unlock this bitmap after it has been read.
     */
    public void releaseBitmap() {
        readLock.unlock();
    }

    public void resetSmoothColor() {
        currentColor = targetColor;
        notifyChanged("ColorPipetteState.SMOOTH_COLOR");
    }

    protected ColorPipetteState(Parcel in) {
        super(in);
    }

    public ColorPipetteState() {
    }

    public static final Parcelable.Creator<ColorPipetteState> CREATOR = new Parcelable.Creator<ColorPipetteState>() {
        @Override
        public ColorPipetteState createFromParcel(Parcel source) {
            return new ColorPipetteState(source);
        }

        @Override
        public ColorPipetteState[] newArray(int size) {
            return new ColorPipetteState[size];
        }
    };
}
