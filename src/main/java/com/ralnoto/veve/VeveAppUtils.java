/*
 * Native module "VeveAppUtils" gives JavaScript calls that act on the current main activity. It
 * can store the build environment and language in that activity's private preferences, where
 * VeveAppInfo reads them back as constants. It can turn screen capture blocking on and off, report
 * the enabled accessibility services through promises, and start emitting an event when the
 * accessibility state changes. Every call posts its work to the UI thread and does nothing when
 * MainActivity has no current instance.
 */
package com.ralnoto.veve;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VeveAppUtils extends ReactContextBaseJavaModule {
  /**
   * Kept so the accessibility listener can emit events to JavaScript after the call that
   * registered it has returned.
   */
  private ReactContext mReactContext;

  public VeveAppUtils(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
  }
  
  @Override
  public String getName() {
    return "VeveAppUtils";
  }
  
  @Override
  public Map<String, Object> getConstants() {
    // Returns an empty map, so this module exposes no constants.
    final Map<String, Object> constants = new HashMap<>();
    return constants;
  }

  @ReactMethod
  public void setBuildEnvironment(String environement) {
    // Posted to the UI thread, so the write happens after this bridge call returns and not right
    // away.
    UiThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
        // sharedPref keep BUILD_ENVIRONMENT for environement setting
        Activity activity = MainActivity.getInstance();
        if (activity != null) {
          SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = sharedPref.edit();
          // Uses the same key and activity-scoped preferences that VeveAppInfo.getConstants reads.
          editor.putString("BUILD_ENVIRONMENT", environement);
          // commit writes to storage synchronously on the UI thread before the runnable ends.
          editor.commit();
        }
      }
    });
  }

  @ReactMethod
  public void setLanguage(String language) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
        // sharedPref keep APP_LANGUAGE for language setting
        Activity activity = MainActivity.getInstance();
        if (activity != null) {
          SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = sharedPref.edit();
          editor.putString("APP_LANGUAGE", language);
          editor.commit();
        }
      }
    });
  }

  @ReactMethod
  public void disableScreenshots() {
    UiThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
        Activity activity = MainActivity.getInstance();
        if (activity != null) {
          // FLAG_SECURE stops the window content from showing in screenshots and on non-secure
          // displays.
          activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE);
        }
      }
    });
  }

  @ReactMethod
  public void enableScreenshots() {
    UiThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
        Activity activity = MainActivity.getInstance();
        if (activity != null) {
          // Clearing only FLAG_SECURE leaves the window's other flags as they were.
          activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
      }
    });
  }

  @ReactMethod
  public void getAccessibilityServiceEnabled(final Promise promise) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
        Context context = MainActivity.getInstance();
        if (context != null) {
          try {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(context.ACCESSIBILITY_SERVICE);
            // FEEDBACK_ALL_MASK matches enabled services of every feedback type.
            List <AccessibilityServiceInfo> runningServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            // True only when no accessibility service of any kind is enabled.
            boolean isDisabled = runningServices.isEmpty();
            
            WritableMap map = new WritableNativeMap();
            // JavaScript receives an object such as {isDisabled: true}.
            map.putBoolean("isDisabled", isDisabled);              

            promise.resolve(map);
          } catch (Exception ex) {
            // Any exception during lookup rejects the promise with this code and message.
            promise.reject("getAccessibilityServiceEnabled", "Failed to get AccessibilityService");
          }
        }
      }
    });
  }

  @ReactMethod
  public void getAccessibilityServiceInfo(final Promise promise) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
        Context context = MainActivity.getInstance();
        if (context != null) {
          try {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(context.ACCESSIBILITY_SERVICE);
            List<AccessibilityServiceInfo> runningServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            boolean isDisabled = runningServices.isEmpty();

            WritableMap map = new WritableNativeMap();
            if (isDisabled) {
              // With no enabled services the result is {services: ""}.
              map.putString("services", "");
              promise.resolve(map);
            } else {
              StringBuilder serviceNames = new StringBuilder();
              // Each id is followed by a colon, so services "a/.X" and "b/.Y" give "a/.X:b/.Y:"
              // with a trailing colon.
              for (AccessibilityServiceInfo info : runningServices) {
                serviceNames.append(info.getId());
                serviceNames.append(":");
              }

              map.putString("services", serviceNames.toString());
              promise.resolve(map);
            }
          } catch (Exception ex) {
            // Any failure while listing or joining services rejects with this code.
            promise.reject("getAccessibilityServiceInfo", "Failed to get AccessibilityService");
          }
        }
      }
    });
  }

  @ReactMethod
  public void registerAccessibilityServiceChange() {
    UiThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
        Context context = MainActivity.getInstance();
        if (context != null) {
          try {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(context.ACCESSIBILITY_SERVICE);
            // Every call adds a new listener to the system manager, and none is removed here.
            am.addAccessibilityStateChangeListener(new AccessibilityManager.AccessibilityStateChangeListener() {
              public void onAccessibilityStateChanged(boolean enabled) {
                if (mReactContext != null) {
                  // Sends the new enabled flag as the "onAccessibilityServiceChanged" device event
                  // to JavaScript subscribers.
                  mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onAccessibilityServiceChanged", enabled);
                }
              }
            });
          } catch (Exception ex) {}
        }
      }
    });
  }
}
