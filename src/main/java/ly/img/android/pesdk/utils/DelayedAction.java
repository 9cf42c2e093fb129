/*
 * Posts one shared Runnable to a main-looper Handler. schedule first removes any pending post of
 * it, so only the last schedule fires. When it fires, the listener gets the value and then the
 * callback runs.
 */
package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action on the main thread after a delay; scheduling again restarts the delay, so the
 * action runs once after the last call.
 */
public class DelayedAction<T> {

  public interface DelayedActionListener<T> {
    void onPopupTimeout(T value);
  }

  /**
   * Bound to the main looper, so the action runs on the main thread whichever thread calls
   * schedule.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final T value;
  private DelayedActionListener<T> listener = null;
  private Runnable callback = null;
  /**
   * A single instance lets removeCallbacks find the pending post. listener and callback are read
   * when it runs, so later setters still take effect.
   */
  private final Runnable action = () -> {
    if (listener != null) {
      listener.onPopupTimeout(DelayedAction.this.value);
    }
    if (callback != null) {
      callback.run();
    }
  };

  /** @param value handed to the listener when the delay is over. */
  public DelayedAction(T value) {
    this.value = value;
  }

  public DelayedAction<T> setListener(DelayedActionListener<T> listener) {
    this.listener = listener;
    return this;
  }

  public DelayedAction<T> setCallback(Runnable callback) {
    this.callback = callback;
    return this;
  }

  public void schedule(long delayInMillis) {
    handler.removeCallbacks(action);
    handler.postDelayed(action, delayInMillis);
  }
}
