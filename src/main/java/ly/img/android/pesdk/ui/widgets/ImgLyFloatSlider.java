/*
 * Exposes a float value in [min, max] through a SeekBar whose integer progress runs from 0 to
 * steps. Setters only store fields and schedule one posted UpdateRunnable, which copies the latest
 * values to the SeekBar on a later pass of the message queue, so several setter calls in a row
 * cause a single update. User drags flow back through onProgressChanged into value, and touches on
 * this view are shifted into the SeekBar's coordinates.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import ly.img.android.pesdk.backend.views.abstracts.BackendView;

import itemids.ColorPickerIds;
import uiresources.ColorPickerLayouts;

/* Float value slider backed by an Android SeekBar. */
public class ImgLyFloatSlider extends BackendView implements SeekBar.OnSeekBarChangeListener {

  private final SeekBar seekBar;
  private float min = 0f;
  private float max = 1f;
  private int steps = 1000;
  private float value = 0f;
  private UpdateRunnable pendingUpdate = null;

  public ImgLyFloatSlider(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }


  public ImgLyFloatSlider(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    final View rootView = View.inflate(context, ColorPickerLayouts.t, this);
    seekBar = rootView.findViewById(ColorPickerIds.u);
    seekBar.setOnSeekBarChangeListener(this);
  }

  private int getMaxProgress() {
    return toProgress(max, min, max, steps);
  }

  /**
   * Clamps value into the range and scales it to steps, e.g. 0.25 in [0, 1] with 1000 steps gives
   * 250, and 1.5 gives 1000.
   */
  public static int toProgress(float value, float min, float max, int steps) {
    value = Math.min(Math.max(value, min), max);
    return Math.round(((value - min) / (max - min)) * steps);
  }

  /**
   * Inverse of toProgress with progress clamped to [0, steps], e.g. 250 of 1000 in [0, 1] gives
   * 0.25.
   */
  public static float toValue(int progress, float min, float max, int steps) {
    progress = Math.min(Math.max(progress, 0), steps);
    return (((float) progress) / steps) * (max - min) + min;
  }

  private void applyToSeekBar(float value, float min, float max, int steps) {
    // The maximum is set before the progress so the new progress is not clamped by the old
    // maximum.
    seekBar.setMax(getMaxProgress());
    seekBar.setProgress(toProgress(value, min, max, steps));
  }

  private void scheduleUpdate() {
    // Only one runnable is pending at a time; later calls just overwrite its fields, and run
    // clears the reference so the next setter posts again.
    if (pendingUpdate == null) {
      pendingUpdate = new UpdateRunnable();
      post(pendingUpdate);
    }
    pendingUpdate.value = value;
    pendingUpdate.steps = steps;
    pendingUpdate.min = min;
    pendingUpdate.max = max;
  }

  public float getMax() {
    return max;
  }

  public float getMin() {
    return min;
  }

  public float getPercentageProgress() {
    return ((float) seekBar.getProgress()) / getMaxProgress();
  }

  public int getSteps() {
    return steps;
  }

  public float getValue() {
    return value;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    float newValue = toValue(progress, min, max, steps);
    // Programmatic progress from applyToSeekBar is ignored, so value keeps the exact number a
    // setter gave rather than its step-rounded form.
    if (fromUser) {
      value = newValue;
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {


  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    /* Translate the event into the coordinates of the SeekBar. */
    event.offsetLocation(-seekBar.getX(), 0);
    seekBar.onTouchEvent(event);
    return true;
  }

  public void setMax(float max) {
    this.max = max;
    scheduleUpdate();
  }

  public void setMin(float min) {
    this.min = min;
    scheduleUpdate();
  }

  public void setOnSeekBarChangeListener(final OnValueChangeListener l) {
  }


  public void setPercentageProgress(float percentage) {
    final int progress = Math.round(percentage * getMaxProgress());
    setValue(toValue(progress, min, max, steps));
  }

  public void setSteps(int steps) {
    this.steps = steps;
    scheduleUpdate();
  }

  public void setValue(float value) {
    this.value = value;
    scheduleUpdate();
  }

  public interface OnValueChangeListener {}

  private class UpdateRunnable implements Runnable {
    private float value;
    private int steps;
    private float min;
    private float max;

    @Override
    public void run() {
      pendingUpdate = null;
      applyToSeekBar(value, min, max, steps);
    }
  }
}
