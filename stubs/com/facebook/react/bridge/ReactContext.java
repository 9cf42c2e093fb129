// Stand-in for React Native's ReactContext: the context native modules run in; the JS modules it
// hands out deliver each event to the listeners the JS side added; activity results go to the
// modules' activity event listeners.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class ReactContext extends ContextWrapper {
  private final List<BiConsumer<String, Object>> jsListeners = new CopyOnWriteArrayList<>();
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();

  public ReactContext(Context base) {
    super(base);
  }

  public void addJSListener(BiConsumer<String, Object> listener) {
    jsListeners.add(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public <T> T getJSModule(Class<T> jsModule) {
    RCTDeviceEventEmitter emitter = (eventName, data) -> {
      for (BiConsumer<String, Object> listener : jsListeners) {
        listener.accept(eventName, data);
      }
    };
    // Other JS module interfaces fail this cast, and listeners run at once on the caller's thread;
    // React Native serves any JS module and sends emits to the JS thread.
    return jsModule.cast(emitter);
  }
}
