/*
 * Keeps a static reference to the current activity, set in onCreate and cleared in onDestroy, so
 * getInstance returns null while no activity exists.
 */
package com.ralnoto.veve;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

/**
 * The launcher activity; the native modules reach it as the live activity while it exists.
 */
public class MainActivity extends ReactActivity {
  private static MainActivity instance;

  public static MainActivity getInstance() {
    return instance;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set only after the base onCreate has run.
    instance = this;
  }

  @Override
  protected void onDestroy() {
    instance = null;
    super.onDestroy();
  }
}
