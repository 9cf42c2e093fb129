// Stand-in for React Native's WritableNativeMap: holds the values put in it.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap extends HashMap<String, Object> implements WritableMap {
  @Override
  public void putBoolean(String key, boolean value) {
    put(key, value);
  }

  @Override
  public void putString(String key, String value) {
    put(key, value);
  }
}
