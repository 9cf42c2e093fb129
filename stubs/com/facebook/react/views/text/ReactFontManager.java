// Stand-in for React Native's ReactFontManager: keeps each custom font family's typeface, loaded
// from its font resource.
package com.facebook.react.views.text;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class ReactFontManager {
  private static final ReactFontManager instance = new ReactFontManager();
  private final Map<String, Typeface> typefaces = new HashMap<>();

  public static ReactFontManager getInstance() {
    return instance;
  }

  public void addCustomFont(Context context, String fontFamily, int fontId) {
    typefaces.put(fontFamily, context.getResources().getFont(fontId));
  }

  public Typeface getTypeface(String fontFamily) {
    return typefaces.get(fontFamily);
  }
}
