// Stand-in for React Native's ReactContextBaseJavaModule: a native module with constants.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  /**
   * Drops reactContext; React Native keeps it for getReactApplicationContext.
   */
  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
  }

  public abstract Map<String, Object> getConstants();
}
