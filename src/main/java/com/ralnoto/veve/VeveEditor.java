package com.ralnoto.veve;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Map;

import export.ExportResult;
import license.MediaType;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.activity.PhotoEditorBuilder;
import ly.img.android.pesdk.ui.activity.VideoEditorBuilder;
import ly.img.android.sdk.config.ConfigLoader;
import settings.PhotoSettings;
import settings.VideoSettings;

/**
 * Opens the photo or video editor for the JS side with an image and a configuration map, and
 * resolves the promise with what the editor returns: the result's uri and whether it changed, or
 * null when the editor was canceled.
 */
public class VeveEditor extends ReactContextBaseJavaModule {
  private static final int EDITOR_REQUEST = 0x5E1;
  private Promise pendingPromise;

  public VeveEditor(ReactApplicationContext reactContext) {
    super(reactContext);
    reactContext.addActivityEventListener(new BaseActivityEventListener() {
      @Override
      public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == EDITOR_REQUEST && pendingPromise != null) {
          resolveResult(resultCode, data);
        }
      }
    });
  }

  @Override
  public String getName() {
    return "VeveEditor";
  }

  @Override
  public Map<String, Object> getConstants() {
    return new HashMap<>();
  }

  @ReactMethod
  public void openEditor(final String image, final ReadableMap configuration, final Promise promise) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
        Activity activity = MainActivity.getInstance();
        if (activity != null) {
          try {
            Uri source = ConfigLoader.INSTANCE.parseUri(image);
            boolean video = MediaType.getType(source) == MediaType.VIDEO;
            SettingsList settingsList = video ? new VideoSettings() : new PhotoSettings();
            settingsList.getSettingsModel(LoadSettings.class).setSource(source);
            if (configuration != null) {
              ConfigLoader.INSTANCE.readFrom(configuration.toHashMap()).applyOn(settingsList);
            }
            pendingPromise = promise;
            if (video) {
              new VideoEditorBuilder(activity, VideoEditorBuilder.DefaultActivity)
                .withVideoSettings((VideoSettings) settingsList).openEditor(activity, EDITOR_REQUEST);
            } else {
              new PhotoEditorBuilder(activity, PhotoEditorBuilder.DefaultActivity)
                .withPhotoSettings((PhotoSettings) settingsList).openEditor(activity, EDITOR_REQUEST);
            }
          } catch (Exception ex) {
            pendingPromise = null;
            promise.reject("openEditor", ex.getMessage());
          }
        }
      }
    });
  }

  private void resolveResult(int resultCode, Intent data) {
    Promise promise = pendingPromise;
    pendingPromise = null;
    if (resultCode != Activity.RESULT_OK || data == null) {
      promise.resolve(null);
      return;
    }
    Uri result = data.getParcelableExtra(ExportResult.EXTRA_RESULT_URI);
    WritableMap map = new WritableNativeMap();
    map.putString("image", result != null ? result.toString() : null);
    map.putBoolean("hasChanges",
      ExportResult.Status.EXPORT_DONE.name().equals(data.getStringExtra(ExportResult.EXTRA_STATUS)));
    promise.resolve(map);
  }
}
