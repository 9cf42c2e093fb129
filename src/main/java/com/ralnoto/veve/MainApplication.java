/*
 * Sets up the Android application that hosts the React Native runtime and answers the notification
 * and provider callbacks. The React host is an anonymous ReactNativeHost wrapped in HostWrapper.
 * It has developer support turned off, loads the "index" JS module and registers the autolinked
 * packages plus VeveAppPackage. Startup registers a custom font, calls the Flipper hook, turns on
 * debug logging when the package name ends in ".debug", creates the Branch instance and then
 * notifies LifecycleDispatcher. Incoming push messages get a PinpointNotificationHandler that uses
 * a fresh BasicAnalyticsProvider.
 */
package com.ralnoto.veve;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import lifecycle.HostWrapper;
import lifecycle.LifecycleDispatcher;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.views.text.ReactFontManager;

import debug.DebugSettings;

import io.branch.rnbranch.RNBranchModule;

import java.util.List;

import notifications.NotificationHandler;
import notifications.NotificationHandlerFactory;

import provider.AuthorityProvider;

import push.BasicAnalyticsProvider;
import push.NotificationOpenedListener;
import push.NotificationReceivedListener;

public class MainApplication extends Application implements ReactApplication, AuthorityProvider, NotificationHandlerFactory {
  
  private final ReactNativeHost reactNativeHost = new HostWrapper(this, new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() { return false;
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // PackageList gives the autolinked packages, and the app's own package is appended so its
      // native modules are registered too.
      List<ReactPackage> packages = new PackageList(this).getPackages();
      packages.add(new VeveAppPackage());
      return packages;
    }
  });
  
  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }
  
  @Override
  public String getProviderAuthority() {
    return "com.ralnoto.veve.provider";
  }
  
  @Override
  public NotificationHandler createNotificationHandler(Context context, Bundle bundle, NotificationReceivedListener receivedListener, NotificationOpenedListener openedListener) {
    // Each call builds a new handler with its own BasicAnalyticsProvider instance.
    return new PinpointNotificationHandler(context, bundle, receivedListener, openedListener, new BasicAnalyticsProvider());
  }

  @Override
  public void onConfigurationChanged( Configuration newConfig ) {
    super.onConfigurationChanged( newConfig );
    // The platform's own handling runs first, and only then is the change forwarded to the
    // lifecycle dispatcher.
    LifecycleDispatcher.onConfigurationChanged( this, newConfig );
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ReactFontManager.getInstance().addCustomFont(this, "Roboto Condensed", R.font.roboto);
    // getReactNativeHost() returns the HostWrapper-wrapped host, so the instance manager comes
    // through that wrapper.
    FlipperInitializer.initialize(this, getReactNativeHost().getReactInstanceManager());

    // Enable debug logging for debug builds only.
    String packageName = getApplicationContext().getPackageName();
    // For example, a package name of "com.ralnoto.veve.debug" matches and enables both kinds of
    // logging, while "com.ralnoto.veve" does not.
    if(packageName.endsWith(".debug")) {
      DebugSettings.enable();
      RNBranchModule.enableLogging();
    }

    // Create the Branch object if required.
    RNBranchModule.getAutoInstance(this);

    // Called last, so listeners see an application whose font, Branch and logging setup is already
    // done.
    LifecycleDispatcher.onApplicationCreate(this);
  }
}
