// Stand-in for React Native's ReactContext: the context native modules run in; the JS modules it
// hands out deliver each event to the listeners the JS side added.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class ReactContext extends ContextWrapper {
  private final List<BiConsumer<String, Object>> jsListeners = new CopyOnWriteArrayList<>();

  public ReactContext(Context base) {
    super(base);
  }

  public void addJSListener(BiConsumer<String, Object> listener) {
    jsListeners.add(listener);
  }

  public <T> T getJSModule(Class<T> jsModule) {
    RCTDeviceEventEmitter emitter = (eventName, data) -> {
      for (BiConsumer<String, Object> listener : jsListeners) {
        listener.accept(eventName, data);
      }
    };
    return jsModule.cast(emitter);
  }
}
