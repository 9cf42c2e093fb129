/*
 * Blocks touches on the editor's view tree while ProgressState reports work: it registers with the
 * context's StateHandler while attached, and the progress callbacks toggle the enabled flag that
 * both touch methods check.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * Disables touches in {@link EditorRootView} while a progress is running.
 */
public class EditorRootView extends RelativeLayout {

  public EditorRootView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    setEnabled(true);
  }

  public EditorRootView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Follows the export flag, while onProgressSaving follows the loading flag.
   */
  public void onProgressProcessing(ProgressState progress) {
    setEnabled(!progress.isExporting());
  }

  public void onProgressSaving(ProgressState progress) {
    setEnabled(!progress.isLoading());
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    try {
      StateHandler.fromContext(getContext()).register(this);
    } catch (StateHandler.StateHandlerException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    try {
      // Unregistering before super pairs with the registration in onAttachedToWindow; a failed
      // lookup is only printed.
      StateHandler.fromContext(getContext()).unregister(this);
    } catch (StateHandler.StateHandlerException e) {
      e.printStackTrace();
    }
    super.onDetachedFromWindow();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // While disabled, returning true takes every event away from the children, and onTouchEvent
    // then consumes it.
    return !isEnabled() || super.onTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return !isEnabled() || super.onTouchEvent(event);

  }
}
