/*
 * Supplies an initialize hook that accepts a context and React instance manager but has an empty
 * body.
 */
package com.ralnoto.veve;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class FlipperInitializer {
  public static void initialize(Context context, ReactInstanceManager reactInstanceManager) {}
}
