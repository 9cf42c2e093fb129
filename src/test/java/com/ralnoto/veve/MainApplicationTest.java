/*
 * Checks what the application does on start: which launcher activity it has, and that the font and
 * Branch are ready before the lifecycle dispatch runs. It also checks that debug settings switch
 * on only under the debug package name, and that the file provider answers under the application's
 * authority.
 */
package com.ralnoto.veve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.views.text.ReactFontManager;

import debug.DebugSettings;
import io.branch.rnbranch.RNBranchModule;
import java.util.ArrayList;
import java.util.List;
import lifecycle.LifecycleDispatcher;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import provider.FileProvider;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
  // Applications whose lifecycle dispatch ran after their font and Branch were ready.
  private static final List<Application> started = new ArrayList<>();

  /**
   * Registered once before any test, so before Robolectric creates each test's application the
   * listener is already there to see that application's onCreate dispatch.
   */
  @BeforeClass
  public static void listen() {
    LifecycleDispatcher.addListener(new LifecycleDispatcher.Listener() {
      @Override
      public void onCreate(Application application) {
        // An application is recorded only if the Roboto Condensed typeface and the Branch module
        // already exist when the dispatch reaches the listener.
        if (ReactFontManager.getInstance().getTypeface("Roboto Condensed") != null && RNBranchModule.getInstance() != null) {
          started.add(application);
        }
      }
    });
  }

  @Test
  public void startRegistersFontAndBranchThenDispatchesAndDebugOnlyForDebugPackage() {
    Application app = RuntimeEnvironment.getApplication();
    assertEquals(MainActivity.class.getName(),
        app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
    assertTrue(started.contains(app));
    assertFalse(DebugSettings.isEnabled());

    MainApplication debugApp = new MainApplication();
    // Reports the debug package name and returns itself as the application context, so onCreate
    // sees that name whichever context it asks.
    Context debugContext = new ContextWrapper(app) {
      @Override
      public String getPackageName() {
        return "com.ralnoto.veve.debug";
      }

      @Override
      public Context getApplicationContext() {
        return this;
      }
    };
    // attachBaseContext is protected, hence the reflective call. It has to come before onCreate,
    // as it does when the system starts an application.
    ReflectionHelpers.callInstanceMethod(ContextWrapper.class, debugApp, "attachBaseContext",
        ClassParameter.from(Context.class, debugContext));
    debugApp.onCreate();
    assertTrue(DebugSettings.isEnabled());
  }

  @Test
  public void providerIsDeclaredUnderTheApplicationsAuthority() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(app.getProviderAuthority())) {
      assertTrue(client.getLocalContentProvider() instanceof FileProvider);
    }
  }
}
