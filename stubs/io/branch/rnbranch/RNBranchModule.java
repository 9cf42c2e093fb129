// Stand-in for Branch's React Native module (a link-attribution service): keeps the one Branch
// instance the app creates; it attributes no links and so has nothing to log.
package io.branch.rnbranch;

import android.content.Context;

public class RNBranchModule {
  private static RNBranchModule instance;

  public static void enableLogging() {
  }

  public static RNBranchModule getAutoInstance(Context context) {
    if (instance == null) {
      instance = new RNBranchModule();
    }
    return instance;
  }

  public static RNBranchModule getInstance() {
    return instance;
  }
}
