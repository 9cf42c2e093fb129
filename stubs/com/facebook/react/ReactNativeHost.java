// Stand-in for React Native's ReactNativeHost: builds the app's ReactInstanceManager, once, from
// getPackages(). No JS bundle is loaded: the JS side is whoever calls the manager.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactInstanceManager reactInstanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public ReactInstanceManager getReactInstanceManager() {
    if (reactInstanceManager == null) {
      reactInstanceManager = new ReactInstanceManager(application, getPackages());
    }
    return reactInstanceManager;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract String getJSMainModuleName();

  protected abstract List<ReactPackage> getPackages();
}
