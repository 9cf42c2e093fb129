// Stand-in for React Native's ReactInstanceManager and bridge: creates each package's native
// modules, keeps them by getName(), and calls a module's @ReactMethod (or its getConstants) by
// name, as the JS side calls it; a Promise parameter the caller leaves out is made and returned.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
  private final ReactApplicationContext reactContext;
  private final Map<String, NativeModule> modules = new LinkedHashMap<>();

  ReactInstanceManager(Context context, List<ReactPackage> packages) {
    reactContext = new ReactApplicationContext(context);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        modules.put(module.getName(), module);
      }
    }
  }

  public ReactContext getCurrentReactContext() {
    return reactContext;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    reactContext.onActivityResult(activity, requestCode, resultCode, data);
  }

  public Object invoke(String moduleName, String methodName, Object... args) throws Exception {
    NativeModule module = modules.get(moduleName);
    if (module == null) {
      throw new IllegalArgumentException("No native module " + moduleName);
    }
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(methodName)
          && (method.isAnnotationPresent(ReactMethod.class) || methodName.equals("getConstants"))) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = Arrays.copyOf(args, types.length);
        Promise promise = null;
        if (types.length == args.length + 1 && types[args.length] == Promise.class) {
          values[args.length] = promise = new Promise();
        }
        Object result = method.invoke(module, values);
        return promise != null ? promise : result;
      }
    }
    throw new NoSuchMethodException(moduleName + "." + methodName);
  }
}
