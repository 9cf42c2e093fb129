/*
 * Splits the calls property at semicolons and runs each call against the launched app's React
 * instance manager. It idles the main looper after every call, so that call's main-thread work is
 * done, and its emitted events printed, before its result is printed.
 */
package com.ralnoto.veve;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README "Start": starts the app as Android does (the manifest's application, then its launcher
 * activity), then makes the native-module calls named in -Dcalls ("Module.method(arg,...);...") as
 * the JS side would, printing what each returns, resolves or emits.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
    ReactInstanceManager manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
    manager.getCurrentReactContext().addJSListener((event, data) -> System.out.println("emitted " + event + " " + data));
    // The module and method are word characters, followed by an optional parenthesized argument
    // list: "VeveAppUtils.setLanguage(fr)" gives VeveAppUtils, setLanguage and "fr".
    Pattern form = Pattern.compile("\\s*(\\w+)\\.(\\w+)(?:\\((.*)\\))?\\s*");
    for (String call : System.getProperty("calls", "").split(";")) {
      Matcher m = form.matcher(call);
      // Entries that don't match are skipped, including the empty one that an unset property
      // yields.
      if (!m.matches()) {
        continue;
      }
      // Arguments are passed as Strings split at commas, and "()" or no parentheses gives none.
      Object[] args = m.group(3) == null || m.group(3).isEmpty() ? new Object[0] : m.group(3).split("\\s*,\\s*");
      Object result = manager.invoke(m.group(1), m.group(2), args);
      shadowOf(Looper.getMainLooper()).idle();
      System.out.println(call.trim() + " -> " + result);
    }
  }
}
