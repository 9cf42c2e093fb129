/*
 * Slides all children of this container together vertically, between an open offset of zero and a
 * closed offset of the measured height minus the content view's height. The offset is kept in the
 * translation field and pushed to each child by the overridden setTranslationY, while
 * getTranslationY reads it back, so ObjectAnimator on "translationY" moves the children and leaves
 * the container's own translation untouched. A touch inside the content view's band starts a drag,
 * moves follow the finger within both limits, and release animates to open or closed.
 */
package ly.img.android.pesdk.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ly.img.android.pesdk.backend.views.abstracts.BackendView;
import ly.img.android.pesdk.utils.PooledTouchEvent;

import itemids.ColorPickerIds;

public class DraggableExpandView extends BackendView {

  private float dragStartTranslation = 0;
  private Animator animator = null;
  private View contentView;
  private float translation = 0f;
  public boolean dragging = false;


  private float getOpenPos() {
    return 0;
  }

  private float getClosePos() {
    return getMeasuredHeight() - (contentView != null ? contentView.getMeasuredHeight() : 0);
  }

  public DraggableExpandView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DraggableExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void close() {
    animateClose(false);
  }

  /**
   * Animates from the current child offset to the closed offset; passing true shortens the run to
   * 10 ms instead of 400 ms.
   */
  public void animateClose(boolean immediately) {
    if (animator != null) {
      animator.cancel();
    }

    AnimatorSet set = new AnimatorSet();
    ObjectAnimator yT = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), getClosePos());

    set.playTogether(yT);
    set.setDuration(immediately ? 10 : 400);
    set.start();
  }

  public void open() {
    if (animator != null) {
      animator.cancel();
    }

    AnimatorSet set = new AnimatorSet();
    ObjectAnimator yT = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), getOpenPos());

    set.playTogether(yT);
    set.setDuration(400);
    set.start();
  }

  /**
   * Returns the band [top, bottom] of the content view in this view's coordinates, shifted by the
   * current offset and widened by 10 dp on each side, e.g. density 2, top 100, bottom 300 and
   * offset 50 give [130, 370]; contentView must already be found.
   */
  public float[] getTouchBounds() {
    return new float[]{
        translation + contentView.getTop() - (uiDensity * 10),
        translation + contentView.getBottom() + (uiDensity * 10),
    };
  }

  @Override
  public float getTranslationY() {
    return translation;
  }


  @Override
  public boolean onTouchEvent(MotionEvent nativeEvent) {
    PooledTouchEvent event = PooledTouchEvent.obtain(nativeEvent);

    if (event.isCommitted()) {
      float[] point = event.getPoint(0);
      float[] touchBounds = getTouchBounds();

      if (point[1] < touchBounds[0] || point[1] > touchBounds[1]) {
        dragging = false;
        return super.onTouchEvent(nativeEvent);
      } else {
        dragging = true;
        dragStartTranslation = getTranslationY();
        return true;
      }
    } else if (event.isActionUp()) {
      dragging = false;
      // The drag has ended, so open or close depending on where it started
      if (dragStartTranslation > getMeasuredHeight() / 2) {
        open();
      } else {
        close();
      }

      return true;
    } else {
      if (dragging) {
        PooledTouchEvent.TransformDiff diff = event.computeDiff();
        // The finger's total vertical movement is added to the offset at drag start, e.g. start
        // 350 plus 80 gives 430, which a close limit of 400 then caps.
        float y = diff.yDiff + dragStartTranslation;
        diff.recycle();

        // Ensure that the y-Position stays inside of the parent
        y = Math.max(getOpenPos(), y);
        y = Math.min(getClosePos(), y);

        setTranslationY(y);

        return true;
      }
      event.recycle();
    }

    return super.onTouchEvent(nativeEvent);
  }

  @Override
  public void onViewAdded(View child) {
    super.onViewAdded(child);
    // The content view is looked up on the first child addition that makes it findable and is kept
    // from then on; it stays null until then.
    if (contentView == null) {
      contentView = findViewById(ColorPickerIds.k);
    }
  }

  @Override
  public void setTranslationY(float translationY) {
    this.translation = translationY;
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      child.setTranslationY(translationY);
    }
  }
}
