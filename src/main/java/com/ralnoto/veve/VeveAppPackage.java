/*
 * Registers the app's native modules with React Native: VeveAppInfo, VeveAppUtils and VeveEditor.
 * It adds no view managers. MainApplication appends it to the autolinked package list, and each
 * creation call builds new module instances bound to the given context.
 */
package com.ralnoto.veve;

import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VeveAppPackage implements  ReactPackage {
  @Override
  public List<NativeModule> createNativeModules( ReactApplicationContext reactContext ) {
    // Logs a warning-level entry tagged "ExamplePackage" every time modules are created.
    Log.w("ExamplePackage", "createNativeModules()");
    List<NativeModule> modules = new ArrayList<>();

    // Add your module instance here

    modules.add(new VeveAppInfo(reactContext));
    modules.add(new VeveAppUtils(reactContext));
    modules.add(new VeveEditor(reactContext));
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers( ReactApplicationContext reactContext) {
    // Returns an empty list, so this package adds no native UI components.
    return Collections.emptyList();
  }
}
