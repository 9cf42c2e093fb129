/*
 * Static fan-out: each application callback reaches the added listeners in the order they were
 * added, and both Listener methods default to no-ops, so a listener overrides only what it needs.
 */
package lifecycle;

import android.app.Application;
import android.content.res.Configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the application's creation and configuration changes on to the lifecycle listeners added
 * to it.
 */
public final class LifecycleDispatcher {
  public interface Listener {
    default void onCreate(Application application) {}

    default void onConfigurationChanged(Application application, Configuration newConfig) {}
  }

  /**
   * Copy-on-write, so a listener added during a dispatch does not join the loop already running.
   */
  private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

  public static void addListener(Listener listener) {
    // There is no duplicate check; a listener added twice is called twice.
    listeners.add(listener);
  }

  public static void onApplicationCreate(Application application) {
    for (Listener listener : listeners) {
      listener.onCreate(application);
    }
  }

  public static void onConfigurationChanged(Application application, Configuration newConfig) {
    for (Listener listener : listeners) {
      listener.onConfigurationChanged(application, newConfig);
    }
  }
}
