/*
 * Calls the app's native modules through the React instance manager as the JS side would. It
 * checks the constants VeveAppInfo reports, the screenshot flag VeveAppUtils sets on the live
 * window, and its accessibility queries and change events. Each test starts with a resumed main
 * activity. call idles the main looper after each invocation, so main-thread work is done before
 * any check.
 */
package com.ralnoto.veve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.os.Looper;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {
  private ReactInstanceManager manager;
  private ActivityController<MainActivity> activity;

  @Before
  public void start() {
    manager = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    activity = Robolectric.buildActivity(MainActivity.class).setup();
  }

  private Object call(String module, String method, Object... args) throws Exception {
    Object result = manager.invoke(module, method, args);
    shadowOf(Looper.getMainLooper()).idle();
    return result;
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> constants() throws Exception {
    return (Map<String, Object>) call("VeveAppInfo", "getConstants");
  }

  @Test
  public void savedSettingsAreConstantsWhileAnActivityLives() throws Exception {
    call("VeveAppUtils", "setBuildEnvironment", "staging");
    call("VeveAppUtils", "setLanguage", "fr");
    Map<String, Object> constants = constants();
    assertEquals("staging", constants.get("buildEnvironment"));
    assertEquals("fr", constants.get("language"));
    assertEquals("production", constants.get("flavour"));
    assertEquals(false, constants.get("isSimulator"));

    // With the activity destroyed and the device model of an emulator image, the saved settings
    // drop out of the constants and isSimulator turns true.
    activity.pause().stop().destroy();
    ShadowBuild.setModel("sdk_gphone64_arm64");
    constants = constants();
    assertFalse(constants.containsKey("buildEnvironment") || constants.containsKey("language"));
    assertEquals(true, constants.get("isSimulator"));

    // The saved language comes back with a new activity, so the setting outlives the destroyed
    // one.
    Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals("fr", constants().get("language"));
  }

  @Test
  public void screenshotsAreBlockedAndAllowedOnTheLiveWindow() throws Exception {
    call("VeveAppUtils", "disableScreenshots");
    // The flags are read from the window's attributes each time, since the module changes the live
    // window.
    int flags = activity.get().getWindow().getAttributes().flags;
    assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    call("VeveAppUtils", "enableScreenshots");
    flags = activity.get().getWindow().getAttributes().flags;
    assertEquals(0, flags & WindowManager.LayoutParams.FLAG_SECURE);
  }

  @Test
  public void accessibilityServicesAreReportedAndChangesEmitted() throws Exception {
    // With no enabled services, accessibility counts as disabled and the service list is empty.
    assertEquals(Map.of("isDisabled", true), ((Promise) call("VeveAppUtils", "getAccessibilityServiceEnabled")).getValue());
    assertEquals(Map.of("services", ""), ((Promise) call("VeveAppUtils", "getAccessibilityServiceInfo")).getValue());

    List<AccessibilityServiceInfo> services = new ArrayList<>();
    for (String name : new String[] {"a/.S", "b/.T"}) {
      AccessibilityServiceInfo info = new AccessibilityServiceInfo();
      // setComponentName isn't public, hence reflection. Each flattened name, such as "a/.S",
      // becomes a ComponentName.
      ReflectionHelpers.callInstanceMethod(info, "setComponentName",
          ClassParameter.from(ComponentName.class, ComponentName.unflattenFromString(name)));
      services.add(info);
    }
    AccessibilityManager am = activity.get().getSystemService(AccessibilityManager.class);
    shadowOf(am).setEnabledAccessibilityServiceList(services);
    assertEquals(Map.of("isDisabled", false), ((Promise) call("VeveAppUtils", "getAccessibilityServiceEnabled")).getValue());
    // Each service's flattened name is followed by a colon, so "a/.S" and "b/.T" give
    // "a/.S:b/.T:".
    assertEquals(Map.of("services", "a/.S:b/.T:"), ((Promise) call("VeveAppUtils", "getAccessibilityServiceInfo")).getValue());

    List<Object> emitted = new ArrayList<>();
    // Records each event the module emits to JS as event=data.
    manager.getCurrentReactContext().addJSListener((event, data) -> emitted.add(event + "=" + data));
    call("VeveAppUtils", "registerAccessibilityServiceChange");
    // Turning accessibility on after registering emits exactly one change event, carrying true.
    shadowOf(am).setEnabled(true);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("onAccessibilityServiceChanged=true"), emitted);
  }
}
