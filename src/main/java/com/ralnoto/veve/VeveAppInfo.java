/*
 * Exposes app facts to JavaScript as the constants of the "VeveAppInfo" native module. The build
 * environment and language come from the main activity's private preferences, which VeveAppUtils
 * writes. The flavour is always "production". The simulator flag comes from checks on
 * android.os.Build fields.
 */
package com.ralnoto.veve;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

public class VeveAppInfo extends ReactContextBaseJavaModule {
  
  public VeveAppInfo(ReactApplicationContext reactContext) {
    super(reactContext);
  }
  
  @Override
  public String getName() {
    return "VeveAppInfo";
  }
  
  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    Activity activity = MainActivity.getInstance();
    // With no current activity, the buildEnvironment and language keys are left out of the map
    // entirely rather than set empty.
    if (activity != null) {
      SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
      // Falls back to an empty string when VeveAppUtils has never stored a value.
      String buildEnvironment = sharedPref.getString("BUILD_ENVIRONMENT", "");
      String language = sharedPref.getString("APP_LANGUAGE", "");
      constants.put("buildEnvironment", buildEnvironment);
      constants.put("language", language);
    }

    constants.put("flavour", "production");
    constants.put("isSimulator", isEmulator());
    return constants;
  }

  public boolean isEmulator() {
    // True as soon as any one check matches. For example, a fingerprint beginning with "generic"
    // returns true however the model reads, and the brand/device pair counts only when both begin
    // with "generic".
    return Build.FINGERPRINT.startsWith("generic")
      || Build.FINGERPRINT.startsWith("unknown")
      || Build.MODEL.contains("google_sdk")
      || Build.MODEL.contains("Emulator")
      || Build.MODEL.contains("sdk_gphone")
      || Build.MODEL.contains("Android SDK built for x86")
      || Build.MANUFACTURER.contains("Genymotion")
      || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
      || "google_sdk".equals(Build.PRODUCT);
  }
}
