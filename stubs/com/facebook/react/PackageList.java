// Stand-in for the PackageList that React Native's autolinking generates: the autolinked packages
// whose native modules this code holds. None: Branch, the one linked library the code uses, is
// started from MainApplication, and the app's own modules come in through VeveAppPackage.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
