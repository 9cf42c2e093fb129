/*
 * Bridges React Native calls to the editor activities. Each call builds photo or video settings,
 * registers the app's assets, applies the JS configuration, stores the promise and serialization
 * options, and starts the camera, video or photo editor for a result. The listener added in the
 * constructor matches the request code and hands the result to resolveResult. resolveResult builds
 * the JS result map and, when asked, serializes the returned settings list. The pending promise
 * and serialization live in fields so they last while the editor is open.
 */
package com.ralnoto.veve;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import app.assets.AnimatedStickerRegistrar;
import app.assets.EmoticonStickerRegistrar;
import app.assets.FilterAssetRegistrar;
import app.assets.FontAssetRegistrar;
import app.assets.ObviLixAssetRegistrar;
import app.assets.OverlayAssetRegistrar;
import app.assets.SecondFontAssetRegistrar;
import app.assets.ShapeStickerRegistrar;
import app.assets.ThirdFontAssetRegistrar;
import export.ExportResult;
import license.MediaType;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.activity.CameraPreviewActivity;
import ly.img.android.pesdk.ui.activity.EditorBuilder;
import ly.img.android.pesdk.ui.activity.PhotoEditorBuilder;
import ly.img.android.pesdk.ui.activity.VideoEditorBuilder;
import ly.img.android.sdk.config.ConfigLoader;
import ly.img.android.sdk.config.Configuration;
import ly.img.android.sdk.config.Serialization;
import ly.img.android.sdk.config.SerializationExportType;
import settings.PhotoSettings;
import settings.VideoSettings;

/**
 * Opens the photo or video editor for the JS side with an image and a configuration map, and
 * resolves the promise with what the editor returns: the result's uri and whether it changed, or
 * null when the editor was canceled. When the configuration's export.serialization is enabled, the
 * result also carries the editor's settings as the bytes of their Parcel: in a file (its uri) or,
 * for the object export type, as Base64 text. The camera screen opens the photo editor on the
 * picture it takes, and its result resolves the promise in the same way.
 */
public class VeveEditor extends ReactContextBaseJavaModule {
  /**
   * Lets the result listener pick out this module's editor results from other activity results.
   */
  private static final int EDITOR_REQUEST = 0x5E1;
  /**
   * Set just before an editor starts, and cleared when its result arrives or starting fails. The
   * listener ignores results while it is null.
   */
  private Promise pendingPromise;
  /**
   * The current request's serialization options, read when its result arrives. Null when the
   * configuration had no export serialization.
   */
  private Serialization pendingSerialization;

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
    // No constants are exported to JS.
    return new HashMap<>();
  }

  /** Opens the camera screen with the configuration. */
  @ReactMethod
  public void openCamera(final ReadableMap configuration, final Promise promise) {
    // With no image there is no source, so openEditor starts the camera screen.
    openEditor(null, configuration, promise);
  }

  /** Opens the editor on the image (the camera screen without one). */
  @ReactMethod
  public void openEditor(final String image, final ReadableMap configuration, final Promise promise) {
    // Building the settings and starting an activity are done on the UI thread, because React
    // methods are called on a background thread.
    UiThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
        Activity activity = MainActivity.getInstance();
        if (activity != null) {
          SettingsList settingsList = null;
          try {
            // The configuration loader parses the image string into a Uri.
            Uri source = image != null ? ConfigLoader.INSTANCE.parseUri(image) : null;
            // Only a source whose media type is VIDEO opens the video editor; everything else gets
            // photo settings.
            boolean video = source != null && MediaType.getType(source) == MediaType.VIDEO;
            settingsList = video ? new VideoSettings() : new PhotoSettings();
            settingsList.getSettingsModel(LoadSettings.class).setSource(source);
            // The app's own fonts, filters, overlays and stickers, which the editor's items and
            // the configuration name by id.
            FontAssetRegistrar.registerFonts(settingsList);
            SecondFontAssetRegistrar.registerSecondFonts(settingsList);
            ThirdFontAssetRegistrar.registerThirdFonts(settingsList);
            FilterAssetRegistrar.registerFilters(settingsList);
            OverlayAssetRegistrar.registerOverlays(settingsList);
            ShapeStickerRegistrar.registerShapeStickers(settingsList);
            EmoticonStickerRegistrar.registerEmoticonStickers(settingsList);
            AnimatedStickerRegistrar.registerAnimatedStickers(settingsList);
            ObviLixAssetRegistrar.registerObviLixes(settingsList);
            Serialization serialization = null;
            if (configuration != null) {
              // Applied after registration, so the configuration works on a settings list that
              // already holds the app's assets.
              Configuration config = ConfigLoader.INSTANCE.readFrom(configuration.toHashMap());
              config.applyOn(settingsList);
              // Only the export's serialization options are kept for the result. Without an export
              // section there are none.
              serialization = config.getExport() != null ? config.getExport().getSerialization() : null;
            }
            // Stored before the activity starts, so the result listener finds them when the editor
            // returns.
            pendingPromise = promise;
            pendingSerialization = serialization;
            // No source opens the camera screen, a video source opens the video editor, and
            // anything else opens the photo editor. All three use the same request code.
            if (source == null) {
              new EditorBuilder(activity, CameraPreviewActivity.class)
                .withSettingsList(settingsList).startActivityForResult(activity, EDITOR_REQUEST);
            } else if (video) {
              new VideoEditorBuilder(activity, VideoEditorBuilder.DefaultActivity)
                .withVideoSettings((VideoSettings) settingsList).openEditor(activity, EDITOR_REQUEST);
            } else {
              new PhotoEditorBuilder(activity, PhotoEditorBuilder.DefaultActivity)
                .withPhotoSettings((PhotoSettings) settingsList).openEditor(activity, EDITOR_REQUEST);
            }
          } catch (Exception ex) {
            // On any failure, the promise is no longer pending, the settings list is released, and
            // the promise is rejected with the exception's message.
            pendingPromise = null;
            if (settingsList != null) {
              settingsList.release();
            }
            promise.reject("openEditor", ex.getMessage());
          }
        }
      }
    });
  }

  private void resolveResult(int resultCode, Intent data) {
    // The promise is taken and the field cleared first, so a second result for the same request is
    // ignored by the listener.
    Promise promise = pendingPromise;
    pendingPromise = null;
    // A cancellation or a result without data resolves with null instead of rejecting.
    if (resultCode != Activity.RESULT_OK || data == null) {
      promise.resolve(null);
      return;
    }
    Uri result = data.getParcelableExtra(ExportResult.EXTRA_RESULT_URI);
    WritableMap map = new WritableNativeMap();
    // image is null when the result has no uri extra.
    map.putString("image", result != null ? result.toString() : null);
    // hasChanges is true only when the status extra equals EXPORT_DONE's name; a missing status
    // gives false.
    map.putBoolean("hasChanges",
      ExportResult.Status.EXPORT_DONE.name().equals(data.getStringExtra(ExportResult.EXTRA_STATUS)));
    SettingsList settingsList = data.getParcelableExtra(ExportResult.EXTRA_SETTINGS_LIST);
    // Serializes only when enabled is exactly true (null counts as off) and the result carries a
    // settings list.
    if (pendingSerialization != null && Boolean.TRUE.equals(pendingSerialization.getEnabled()) && settingsList != null) {
      try {
        map.putString("serialization", serialize(settingsList, pendingSerialization));
      } catch (IOException ex) {
        // A failed write rejects the promise, so the map is never resolved.
        promise.reject("serialization", ex.getMessage());
        return;
      }
    }
    promise.resolve(map);
  }

  /**
   * Marshals the settings list through a Parcel, then returns the bytes either as text or as the
   * uri of a file that holds them.
   */
  private static String serialize(SettingsList settingsList, Serialization serialization) throws IOException {
    Parcel parcel = Parcel.obtain();
    byte[] bytes;
    try {
      settingsList.writeToParcel(parcel, 0);
      bytes = parcel.marshall();
    } finally {
      // The parcel is recycled even when writing fails. Its bytes have already been copied out by
      // then.
      parcel.recycle();
    }
    if (serialization.getExportType() == SerializationExportType.OBJECT) {
      // NO_WRAP keeps the Base64 text on a single line.
      return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
    String filename = serialization.getFilename();
    // A given filename is read as a uri and only its path is used. Without one, a new temp file
    // with a .dump suffix is created.
    File file = filename != null ? new File(Uri.parse(filename).getPath()) : File.createTempFile("serialization", ".dump");
    // The stream is closed even if the write fails, and the IOException goes to the caller.
    try (OutputStream out = new FileOutputStream(file)) {
      out.write(bytes);
    }
    return Uri.fromFile(file).toString();
  }
}
