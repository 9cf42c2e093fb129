package ly.img.android.pesdk.ui.activity;

import android.view.LayoutInflater;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

import base.BaseContext;

/**
 * Fixes ui inflating, importing resources and themes quarks
 * for the UI library
 */
public interface EditorUiContext extends BaseContext {
  /**
   * Same as getTheme but for Contexts inside the editor activity.
   *
   * @param defaultTheme the theme that should set as default
   * @return the contextWrapper for that theme
   */
  EditorBaseActivity.ThemedContextWrapper getThemedContext(int defaultTheme);

  /**
   * Returns a LayoutInflater that uses the given theme as default.
   *
   * @param defaultTheme the theme that should set as default
   * @return the new inflater
   */
  LayoutInflater getThemedInflater(int defaultTheme);

  /**
   * Get the activity
   *
   * @return the activity
   */
  EditorBaseActivity getEditorActivity();

  /**
   * Get the assetConfig Object
   *
   * @return the assetConfig
   */
  AssetConfig getAssetConfig();

  /**
   * Returns the inflater of this context without applying any theme override.
   */
  LayoutInflater getContextInflater();
}
