// Stand-in for React Native's JavaOnlyMap: a ReadableMap held in Java, as the JS side's object
// arrives (nested objects as maps, arrays as lists).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class JavaOnlyMap extends HashMap<String, Object> implements ReadableMap {
  public static JavaOnlyMap from(Map<String, ?> map) {
    JavaOnlyMap result = new JavaOnlyMap();
    result.putAll(map);
    return result;
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    return new HashMap<>(this);
  }
}
