// Stand-in for React Native's ReactActivity, as far as MainActivity needs it: an Activity (no JS
// view is mounted; the React host is started by the application).
package com.facebook.react;

import android.app.Activity;

public class ReactActivity extends Activity {
}
