package ly.img.android.pesdk.ui.activity.widgets.buttons;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import res.DrawableIds;

/**
 * A Button that capture an AnimationDrawable. If pressed the Animation will be reset and played again.
 */
public class ShutterButton extends AppCompatButton implements View.OnClickListener {
  View.OnClickListener clickListener;
  final AnimationDrawable animation;

  /**
   * Creates an Button with the animated background
   *
   * @param context the current context will used for attributes and theme
   */
  public ShutterButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Creates an Button with the animated background
   *
   * @param context the current context will used for attributes and theme
   */
  public ShutterButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);


    setBackgroundResource(DrawableIds.shutterButtonBackground);
    // The cast assumes the background drawable is an AnimationDrawable, and it fails at
    // construction time if it is not.
    animation = (AnimationDrawable) getBackground();
  }

  /**
   * Plays the animation
   */
  private void restartAnimation() {
    post(new Runnable() {
      @Override
      public void run() {
        // Stopping first makes start() replay from the first frame, because start() does nothing
        // while the animation is already running.
        if (animation.isRunning()) {
          animation.stop();
        }
        animation.start();
      }
    });
  }

  @Override
  public void onClick(View v) {
    // The listener may have been cleared with null; clicks are routed here only after
    // setOnClickListener has been called.
    if (clickListener != null) {
      clickListener.onClick(v);
    }
    restartAnimation();
  }

  @Override
  public void setOnClickListener(View.OnClickListener l) {
    // Registers this button as the real click handler and keeps the caller's listener, so that
    // every click also restarts the animation.
    super.setOnClickListener(this);
    clickListener = l;
  }
}
