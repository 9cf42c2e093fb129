/*
 * A SeekBar with a fixed integer scale of 0 to 1000, mapped linearly onto a float range. setValue
 * clamps the value and moves the thumb without telling the listener. A user drag goes through
 * onProgressChanged, which converts the progress back to a float and reports it with fromUser
 * true. Changing min or max reapplies the stored value, so the thumb matches the new range.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slider over a float range from min to max; tells its {@link ChangeListener} each new value and
 * whether the user set it.
 */
public class AdjustSlider extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Sets the resolution of the mapping: a range of 0 to 1 moves in steps of 0.001.
     */
    private static final int STEPS = 1000;
    private float minValue = 0f;
    private float maxValue = 1f;
    private float value = 0f;
    private ChangeListener changeListener;

    public AdjustSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(STEPS);
        setOnSeekBarChangeListener(this);
    }

    public void setMin(float min) {
        minValue = min;
        setValue(value);
    }

    /**
     * Overloads SeekBar's setMax(int). The constructor's setMax(STEPS) passes an int, so it sets
     * the progress scale, not this bound.
     */
    public void setMax(float max) {
        maxValue = max;
        setValue(value);
    }

    public float getValue() {
        return value;
    }

    /** Moves the slider to the value, clamped to the range, without telling the listener. */
    public void setValue(float value) {
        // Clamps first. With min -1, max 1 and value 0.5, progress is round(1.5 / 2 * 1000) = 750.
        // A value of 3 is stored as 1 and gives progress 1000.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        float range = maxValue - minValue;
        // An empty range, where min equals max, puts the thumb at 0 instead of dividing by zero.
        setProgress(range == 0f ? 0 : Math.round((this.value - minValue) / range * STEPS));
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Inverse of setValue: progress 250 over -1 to 1 gives -1 + 2 * 250 / 1000 = -0.5.
            // Progress changes made by code are ignored here, so setValue never reaches the
            // listener.
            value = minValue + (maxValue - minValue) * progress / STEPS;
            if (changeListener != null) {
                changeListener.onValueChanged(this, value, true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface ChangeListener {
        void onValueChanged(AdjustSlider slider, float value, boolean fromUser);
    }
}
