package com.ralnoto.veve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.ui.support.PermissionHelper;
import constant.ExportFormat;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VeveEditorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private MainActivity main;
  private ShadowActivity.IntentForResult started;

  private static Map<String, Object> map(Object... keysAndValues) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  /** Opens the editor as the JS side does, through the module the app registers. */
  private Promise openEditor(Map<String, Object> configuration) throws Exception {
    File image = new File(folder.getRoot(), "photo.png");
    Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.GREEN);
    try (FileOutputStream out = new FileOutputStream(image)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The user has granted the media permissions the editor asks for before it saves.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.MEDIA_PERMISSIONS);
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Promise promise = (Promise) ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
      .getReactInstanceManager().invoke("VeveEditor", "openEditor", Uri.fromFile(image).toString(), JavaOnlyMap.from(configuration));
    idle();
    started = shadowOf(main).getNextStartedActivityForResult();
    return promise;
  }

  /** Runs the editor on the started intent, presses the button and hands its result back. */
  private void finishEditor(Class<? extends View> button) throws Exception {
    PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, started.intent).setup().get();
    idle();
    find(editor.getWindow().getDecorView(), button).performClick();
    for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
      Thread.sleep(50);
      idle();
    }
    assertTrue(editor.isFinishing());
    Intent result = shadowOf(editor).getResultIntent();
    shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), result);
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static View find(View view, Class<? extends View> type) {
    if (type.isInstance(view)) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private void exportsIn(String format, String mimeType) throws Exception {
    File output = new File(folder.getRoot(), "out." + format.substring(format.indexOf('/') + 1));
    Promise promise = openEditor(map("export", map("filename", Uri.fromFile(output).toString(), "force", true,
      "image", map("format", format, "quality", 0.8))));
    finishEditor(AcceptButton.class);

    Map<String, Object> result = (Map<String, Object>) promise.getValue();
    assertEquals(Uri.fromFile(output).toString(), result.get("image"));
    assertEquals(true, result.get("hasChanges"));
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(output.getPath(), options);
    assertEquals(mimeType, options.outMimeType);
    assertEquals(64, options.outWidth);
    assertEquals(48, options.outHeight);
  }

  @Test
  public void acceptedEditorExportsInTheConfiguredFormatAndResolvesWithItsUri() throws Exception {
    exportsIn("image/jpeg", "image/jpeg");
    exportsIn("image/png", "image/png");
  }

  @Test
  public void canceledEditorResolvesAsCanceled() throws Exception {
    Promise promise = openEditor(map());
    finishEditor(CancelButton.class);
    assertNull(promise.getValue());
    assertEquals("resolved null", promise.toString());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void serializationAskedForComesBackAndReadsBackIntoTheSameSettings() throws Exception {
    Promise promise = openEditor(map("export", map("image", map("format", "image/png", "quality", 0.7),
      "serialization", map("enabled", true))));
    finishEditor(AcceptButton.class);

    String serialization = (String) ((Map<String, Object>) promise.getValue()).get("serialization");
    byte[] bytes = Files.readAllBytes(new File(Uri.parse(serialization).getPath()).toPath());
    Parcel parcel = Parcel.obtain();
    parcel.unmarshall(bytes, 0, bytes.length);
    parcel.setDataPosition(0);
    PhotoEditorSaveSettings save = SettingsList.CREATOR.createFromParcel(parcel).getSettingsModel(PhotoEditorSaveSettings.class);
    assertEquals(70, save.getJpegQuality());
    assertEquals(ExportFormat.IMAGE_PNG, save.getExportFormat());
  }
}
