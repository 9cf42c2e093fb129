/*
 * Draws a horizontal slider whose position is kept as a normalized progress from 0 to 1 across
 * [min, max], with the thumb bitmap inset by half its width at both ends. An optional snap value
 * splits the track into two halves around a dead zone of snapRange pixels on each side, where any
 * touch lands exactly on the snap value; valueToPixel and pixelToNormalized are the inverse
 * mappings that implement this. Touches that start on the thumb drag it, report each change to the
 * SeekListener and end with onTrackingStopped, while a SpeechBubble shows the formatted value when
 * a ValueFormatter is set.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.views.abstracts.UiBaseView;
import ly.img.android.pesdk.utils.ClampUtils;

import resources.ButtonIcons;
import ou.Styleables;

public class SeekSlider extends UiBaseView {

  private static final int DEFAULT_COLOR = Color.argb(255, 51, 181, 229);
  final RectF barRect = new RectF();
  private final int neutralColor;
  private final int activeColor;
  private final float thumbHalfHeight;
  private final float thumbPadding;
  private final float edgeInset;
  private final float thumbHalfWidth;
  private int touchSlop;
  private float touchX;
  private boolean touchStarted;
  /**
   * Half width in pixels of the dead zone around the snap point, 10 dp.
   */
  private int snapRange = Math.round(uiDensity * 10f);
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float progress = 0;
  private SeekListener changeListener;
  /**
   * Pointer that moves the thumb; pointer-down events and updateActivePointer replace it.
   */
  private int activePointerId = 255;
  private Bitmap enabledBitmap;
  private Bitmap pressedBitmap;
  private float min;
  private float max;
  private int steps = -1;
  private Float snapValue = null;
  private float neutralStartPoint = 0;
  private Rect leftGestureRect = new Rect();
  private Rect rightGestureRect = new Rect();
  private List<Rect> gestureExclusionRects = new ArrayList<>();
  private boolean dragActive;
  public ValueFormatter valueFormatter = null;
  private SpeechBubble tooltip = null;

  public SeekSlider(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SeekSlider(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    final TypedArray ta = context.obtainStyledAttributes(
        attrs, Styleables.T, defStyleAttr, 0);

    ImageSource thumb = ImageSource.create(
        ta.getResourceId(Styleables.Y, ButtonIcons.V)
    );
    enabledBitmap = thumb.getBitmap(new state.DrawableState(android.R.attr.state_enabled));
    pressedBitmap = thumb.getBitmap(new state.DrawableState(android.R.attr.state_enabled, android.R.attr.state_pressed));

    // Without these attributes the range is -100 to 100.
    min = ta.getFloat(Styleables.V, -100);
    max = ta.getFloat(Styleables.U, 100);

    neutralColor = ta.getColor(Styleables.W, Color.GRAY);
    activeColor = ta.getColor(Styleables.X, DEFAULT_COLOR);

    ta.recycle();

    thumbHalfWidth = 0.5f * enabledBitmap.getWidth();
    thumbHalfHeight = 0.5f * enabledBitmap.getHeight();
    thumbPadding = uiDensity * 2;
    // Equal to half the thumb width, so the thumb centre never comes closer than that to either
    // edge and the bitmap stays inside the view.
    edgeInset = thumbHalfWidth;

    setFocusable(true);
    setFocusableInTouchMode(true);
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    setLayerType(View.LAYER_TYPE_HARDWARE, null);
  }

  private void disallowParentIntercept() {
    if (getParent() != null) {
      getParent().requestDisallowInterceptTouchEvent(true);
    }
  }

  private void drawThumb(float px, boolean pressed, Canvas canvas) {
    canvas.drawBitmap(pressed ? pressedBitmap : enabledBitmap,
        px - thumbHalfWidth,
        canvas.getHeight() * 0.5f - thumbHalfHeight,
        paint);
  }

  private boolean isThumbAt(float x) {
    return isWithinThumb(x, progress);
  }

  private boolean isWithinThumb(float x, float progress) {
    return Math.abs(x - valueToPixel(progress)) <= thumbHalfWidth;
  }

  /**
   * Without a snap value this maps linearly across the width inside the insets, e.g. width 500 and
   * inset 20 put 0.5 at 20 + 0.5 * 460 = 250. With a snap value each side of the snap point is
   * scaled separately to end snapRange away from it: snap 0.5 and snapRange 20 map 0.75 to 0.25 /
   * 0.5 * 210 + 20 + 230 + 20 = 375, and 1 to 480.
   */
  private int valueToPixel(float normalizedValue) {
    int viewWidthAfterPadding = Math.round(getWidth() - 2 * edgeInset);
    if (snapValue == null) {
      return (int) (edgeInset + normalizedValue * viewWidthAfterPadding);
    } else {
      float snapInUnit = getNormalizedSnapValue();
      float snapPoint = snapInUnit * viewWidthAfterPadding;
      float inner = normalizedValue - snapInUnit;

      if (inner > 0) {
        return (int) (inner / (1f - snapInUnit) * (viewWidthAfterPadding - snapPoint - snapRange) +
            edgeInset + snapPoint + snapRange);
      } else if (inner < 0 && snapInUnit > 0) {
        // The snapInUnit check above keeps this division from being by zero; with a snap at the
        // minimum, lower values fall to the final branch and land on the snap point.
        return (int) (inner / snapInUnit * (snapPoint - snapRange) +
            edgeInset + snapPoint - snapRange);
      } else {
        return (int) (edgeInset + snapPoint);
      }
    }
  }

  /**
   * The snap value is clamped into the range first, so a snap outside [min, max] sits at an end of
   * the track.
   */
  private float getNormalizedSnapValue() {
    return valueToNormalized(ClampUtils.clamp(snapValue, min, max));
  }

  private float normalizedToValue(float normalized) {
    return min + normalized * (max - min);
  }

  private void updateActivePointer(MotionEvent event) {
    int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    int pointerId = event.getPointerId(pointerIndex);
    if (pointerId == activePointerId) {
      // When the lifted pointer is the active one, tracking moves to index 1 if index 0 was lifted
      // and to index 0 otherwise, taking that pointer's x.
      int index = pointerIndex == 0 ? 1 : 0;
      touchX = event.getX(index);
      activePointerId = event.getPointerId(index);
    }
  }

  /**
   * Inverts valueToPixel and clamps to [0, 1]; a view no wider than both insets yields 0.
   */
  private float pixelToNormalized(float pixel) {
    if (getWidth() <= edgeInset * 2) {
      return 0f;
    } else {
      if (snapValue == null) {
        int viewWidthAfterPadding = Math.round(getWidth() - 2 * edgeInset);
        return Math.min(1f, Math.max(0f, (pixel - edgeInset) / viewWidthAfterPadding));
      } else {
        int viewWidthAfterPadding = Math.round(getWidth() - 2 * edgeInset);
        float tmp = pixel - edgeInset;
        float snapInUnit = getNormalizedSnapValue();
        float snapPoint = snapInUnit * viewWidthAfterPadding;
        float inner = tmp - snapPoint;
        // Pixels within snapRange of the snap point return the snap value itself; beyond it the
        // dead zone is removed, so with the numbers above pixel 375 gives tmp 355, inner 125, then
        // 105 and 0.5 + 105 / 210 * 0.5 = 0.75.
        if (Math.abs(inner) < snapRange) {
          return snapInUnit;
        } else {
          tmp = inner + (inner > 0 ? -snapRange : snapRange);
        }
        return Math.min(1f, Math.max(0f, (tmp > 0) ?
            snapInUnit + tmp / (viewWidthAfterPadding - snapPoint - snapRange) * (1f - snapInUnit) :
            tmp / (snapPoint - snapRange) * snapInUnit + snapInUnit));
      }
    }
  }

  private void moveThumbTo(MotionEvent event) {
    int pointerIndex = event.findPointerIndex(activePointerId);
    float pixel = event.getX(pointerIndex);
    setNormalizedValue(pixelToNormalized(pixel));
  }

  private float valueToNormalized(float value) {
    value = ClampUtils.clamp(value, min, max);
    // A zero-width range yields 0 instead of dividing by zero.
    if (0f == (max - min)) {
      return 0f;
    } else {
      return (value - min) / (max - min);
    }
  }

  private void setNormalizedValue(float percentageProgress) {
    // Negative input is raised to 0; the upper bound comes from pixelToNormalized, which never
    // exceeds 1.
    progress = Math.max(0, percentageProgress);
    invalidate();
  }

  public float getMax() {
    return max;
  }

  public float getMin() {
    return min;
  }

  public float getNeutralStartPoint() {
    return neutralStartPoint;
  }

  public float getPercentageProgress() {
    return progress;
  }

  public Float getSnapValue() {
    return snapValue;
  }

  public float getValue() {
    return normalizedToValue(progress);
  }

  void startDrag() {
    dragActive = true;
  }

  void stopDrag() {
    dragActive = false;
  }

  /**
   * Like setMin and setMax this neither redraws nor rescales progress, so the same thumb position
   * then stands for a different getValue.
   */
  public void setRange(float min, float max) {
    this.min = min;
    this.max = max;
  }

  public void updatePopup(boolean isActive) {
    SpeechBubble tooltip = this.tooltip;
    // The bubble shows only while active with a formatter set; otherwise an existing bubble is
    // detached and dropped, and the next show creates a new one.
    String text = (valueFormatter != null && isActive) ? valueFormatter.format(getValue()) : null;
    if (text != null) {
      if (tooltip == null) {
        tooltip = SpeechBubble.create(this);
        this.tooltip = tooltip;
      }

      tooltip.showText(text, valueToPixel(progress), 0f);
    } else if (tooltip != null) {
      tooltip.detach();
      this.tooltip = null;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    float visibleBarWidth = 1f * uiDensity;

    int neutralStartX = valueToPixel(valueToNormalized(neutralStartPoint));
    int neutralEndX = valueToPixel(valueToNormalized(0));
    // Without a snap value snapX is the pixel of value 0 and every gap term below is 0, so the two
    // neutral rectangles join into one bar.
    int snapX = snapValue == null ? neutralEndX : valueToPixel(valueToNormalized(snapValue));

    int minX = valueToPixel(valueToNormalized(min));
    int maxX = valueToPixel(valueToNormalized(max));

    // With a snap value a 1 dp gap is cut on each side of the snap point, the left one only when
    // the snap point is more than 2 dp inside the max end and the right one only when it is more
    // than 2 dp inside the min end.
    barRect.set(edgeInset,
        (int) (0.5f * (getHeight() - thumbPadding)),
        snapX - ((snapValue != null && snapX < maxX - visibleBarWidth * 2f) ? visibleBarWidth : 0f),
        (int) (0.5f * (getHeight() + thumbPadding)));
    paint.setColor(neutralColor);
    canvas.drawRect(barRect, paint);

    barRect.set(snapX + ((snapValue != null && snapX > minX + visibleBarWidth * 2f) ? visibleBarWidth : 0f),
        (int) (0.5f * (getHeight() - thumbPadding)),
        getWidth() - edgeInset,
        (int) (0.5f * (getHeight() + thumbPadding)));
    canvas.drawRect(barRect, paint);

    // The active segment runs from the neutral start to the thumb in whichever direction the thumb
    // lies.
    if (neutralStartX < valueToPixel(progress)) {
      barRect.left = neutralStartX + ((snapValue != null && snapX > (minX + 2f * visibleBarWidth)) ? visibleBarWidth : 0f);
      barRect.right = valueToPixel(progress);
    } else {
      barRect.right = neutralStartX - ((snapValue != null && snapX < (maxX - 2f * visibleBarWidth)) ? visibleBarWidth : 0f);
      barRect.left = valueToPixel(progress);
    }

    paint.setColor(activeColor);
    canvas.drawRect(barRect, paint);

    drawThumb(valueToPixel(progress), touchStarted, canvas);
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // On Android 10 and later the strips covered by the system gesture insets at the left and
    // right edges are excluded from system gestures, so edge drags reach the slider.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      Insets gestureInsets = getRootView().getRootWindowInsets().getSystemGestureInsets();

      leftGestureRect.set(0, 0, gestureInsets.left, getHeight());
      rightGestureRect.set(getWidth() - gestureInsets.right, 0, getWidth(), getHeight());
      gestureExclusionRects.clear();
      gestureExclusionRects.add(leftGestureRect);
      gestureExclusionRects.add(rightGestureRect);

      setSystemGestureExclusionRects(gestureExclusionRects);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // An unspecified width falls back to 200 px; the height is the thumb bitmap's height, capped
    // by any given spec size, e.g. a 48 px thumb under a 100 px limit stays 48 and under 30
    // becomes 30.
    int width = 200;

    if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
      width = MeasureSpec.getSize(widthMeasureSpec);
    }

    int height = enabledBitmap.getHeight();
    if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
      height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
    }

    setMeasuredDimension(width, height);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (!isEnabled()) {
      return false;
    }

    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN: {
        // The last pointer becomes active, and only a press within half a thumb width of the thumb
        // centre starts a drag.
        int pointerIndex = ev.getPointerCount() - 1;
        touchX = ev.getX(pointerIndex);
        activePointerId = ev.getPointerId(pointerIndex);

        if ((touchStarted = isThumbAt(touchX))) {
          setPressed(true);
          invalidate();
          startDrag();
          moveThumbTo(ev);
          disallowParentIntercept();
        } else {
          // Allow super class to handle it
          return super.onTouchEvent(ev);
        }
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        if (touchStarted) {
          // When no drag is active the pointer must first travel more than touchSlop from touchX
          // before the thumb follows.
          if (dragActive) {
            moveThumbTo(ev);
          } else {
            final int pointerIndex = ev.findPointerIndex(activePointerId);
            final float x = ev.getX(pointerIndex);

            if (Math.abs(x - touchX) > touchSlop) {
              setPressed(true);
              invalidate();
              startDrag();
              moveThumbTo(ev);
              disallowParentIntercept();
            }
          }

          if (changeListener != null) {
            changeListener.onValueChanged(this, normalizedToValue(progress));
          }
        }

        updatePopup(true);
        break;
      }
      case MotionEvent.ACTION_UP: {
        if (dragActive) {
          moveThumbTo(ev);
          stopDrag();
          setPressed(false);
        } else {
          // Without an active drag the thumb still jumps to the release point, briefly marking a
          // drag so the same path is used before the listener is told.
          startDrag();
          moveThumbTo(ev);
          stopDrag();
        }
        touchStarted = false;
        updatePopup(false);
        invalidate();

        if (changeListener != null) {
          float value = normalizedToValue(progress);
          changeListener.onValueChanged(this, value);
          changeListener.onTrackingStopped(this, value);
        }
        break;
      }
      // Cancel leaves progress where the last move put it and reports nothing to the listener.
      case MotionEvent.ACTION_CANCEL:
        if (dragActive) {
          stopDrag();
          setPressed(false);
        }
        updatePopup(false);
        invalidate();
        break;
      case MotionEvent.ACTION_POINTER_UP:
        updateActivePointer(ev);
        invalidate();
        break;
      // A new finger takes over tracking from its own position.
      case MotionEvent.ACTION_POINTER_DOWN:
        final int index = ev.getPointerCount() - 1;
        touchX = ev.getX(index);
        activePointerId = ev.getPointerId(index);
        invalidate();
        break;
    }
    return true;

  }

  public void setMax(float max) {
    this.max = max;
  }

  public void setMin(float min) {
    this.min = min;
  }

  public void setNeutralStartPoint(float neutralStartPoint) {
    this.neutralStartPoint = neutralStartPoint;
  }

  public void setOnSeekBarChangeListener(SeekListener changeListener) {
    this.changeListener = changeListener;
  }


  public void setPercentageProgress(float percentage) {
    // Stores the normalized progress as given, without clamping or redraw, unlike setValue.
    progress = percentage;
  }

  public void setSnapValue(Float snapValue) {
    this.snapValue = snapValue;
  }

  public void setSteps(int steps) {
    this.steps = steps;
  }

  public void setValue(float value) {
    progress = valueToNormalized(value);
    invalidate();
  }

  public interface SeekListener {
    void onValueChanged(SeekSlider slider, float value);

    void onTrackingStopped(SeekSlider slider, float value);
  }

  public interface ValueFormatter {
    String format(float value);
  }
}
