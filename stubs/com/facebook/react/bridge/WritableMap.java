// Stand-in for React Native's WritableMap: a map a native module hands to the JS side.
package com.facebook.react.bridge;

public interface WritableMap {
  void putBoolean(String key, boolean value);

  void putString(String key, String value);
}
