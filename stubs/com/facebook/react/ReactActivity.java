// Stand-in for React Native's ReactActivity, as far as MainActivity needs it: an Activity that hands
// the results of activities started from it to the React host's modules (no JS view is mounted;
// the React host is started by the application).
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

public class ReactActivity extends Activity {
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager()
        .onActivityResult(this, requestCode, resultCode, data);
  }
}
