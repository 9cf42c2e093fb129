// Stand-in for React Native's ReadableMap: a map the JS side hands to a native module.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
  HashMap<String, Object> toHashMap();
}
