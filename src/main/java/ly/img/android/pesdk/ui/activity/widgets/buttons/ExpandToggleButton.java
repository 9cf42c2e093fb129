package ly.img.android.pesdk.ui.activity.widgets.buttons;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatToggleButton;

import res.DrawableIds;

/**
 * A Button that toggles an expanded view.
 */
public class ExpandToggleButton extends AppCompatToggleButton implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  View.OnClickListener clickListener;
  OnCheckedChangeListener checkedListener;

  /**
   * Creates an Button and sets an invisible text
   * and the correct background for the button
   * @param context the current context will used for attributes and theme
   */
  public ExpandToggleButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Creates an Button and sets an invisible text
   * and the correct background for the button
   * @param context the current context will used for attributes and theme
   */
  public ExpandToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // The listeners are set in the constructor so that this button always receives its own events.
    // The overrides below only store the caller's listeners.
    setBackgroundResource(DrawableIds.expandButtonBackground);
    // Route the inherited listeners through this button
    super.setOnClickListener(this);
    super.setOnCheckedChangeListener(this);
    // Empty on and off texts keep the toggle label-free, so that only the background drawable
    // shows.
    setTextOn("");
    setTextOff("");

    // Start with an the correct rotation by state
    if (!isChecked()) {
      // Unchecked shows rotated by 180 degrees, checked shows at 0, which matches the targets in
      // the rotation animator.
      setRotation(180);
    }
  }

  private AnimatorSet createRotationAnimator(boolean newCheckedState) {
    // Starts from the current rotation, so a toggle during a running animation continues from
    // where it is instead of jumping.
    ObjectAnimator rotation = ObjectAnimator.ofFloat(
      this,
      "rotation",
      getRotation(),
      newCheckedState ? 0f : 180f
    );

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.play(rotation);
    animatorSet.setDuration(500);
    animatorSet.setInterpolator(new BounceInterpolator());
    return animatorSet;
  }

  /**
   * Animates the rotation for the stateChange
   */
  private void animateRotation() {
    // Posted so the animator is built from the checked state as it stands when the runnable runs,
    // after the state change has settled.
    post(new Runnable() {
      @Override
      public void run() {
        createRotationAnimator(isChecked()).start();
      }
    });
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (checkedListener != null) {
      checkedListener.onCheckedChanged(buttonView, isChecked);
    }

    animateRotation();
  }

  @Override
  public void onClick(View v) {
    if (clickListener != null) {
      clickListener.onClick(v);
    }
  }

  @Override
  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    checkedListener = listener;
  }

  @Override
  public void setOnClickListener(View.OnClickListener l) {
    clickListener = l;
  }
}
