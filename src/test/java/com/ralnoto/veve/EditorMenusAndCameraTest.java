/*
 * Drives the photo and video editors and the camera through EditorDriver. It checks which tools
 * each default menu offers, that Play/Pause toggles playback, and that a camera picture passes
 * through the editor and settles openCamera's promise. It also checks that a rejected
 * configuration leaves no unreleased SettingsList tied to VeveEditor. The camera test passes
 * activity results between main, camera and editor by hand, the way driver.finish does for a plain
 * editor.
 */
package com.ralnoto.veve;

import static com.ralnoto.veve.EditorDriver.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.ui.support.PermissionHelper;
import ly.img.android.acs.CameraView;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.activity.CameraPreviewActivity;
import ly.img.android.pesdk.ui.activity.EditorBaseActivity;
import ly.img.android.pesdk.ui.activity.widgets.buttons.ShutterButton;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;

/**
 * SDK 35 with native graphics, so bitmaps are really drawn, encoded and decoded when the editors
 * save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMenusAndCameraTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The driver is built with the rule's folder before the rule has run. It reads the folder's root
   * only when a test makes a file.
   */
  private final EditorDriver driver = new EditorDriver(folder);

  /**
   * True when any visible TextView shows exactly this label, since the driver skips views that
   * aren't VISIBLE.
   */
  private boolean shows(String label) {
    return driver.findAll(TextView.class).stream().anyMatch(view -> label.contentEquals(view.getText()));
  }

  @Test
  public void eachEditorsDefaultMenuHoldsItsOwnTools() throws Exception {
    // A 64x48 image opens the photo editor, whose menu has Filter but none of the video tools.
    driver.openPhoto(map());
    assertTrue(shows("Filter"));
    for (String videoTool : Arrays.asList("Trim", "Composition", "Audio", "Play/Pause")) {
      assertFalse(videoTool, shows(videoTool));
    }

    // A second open in the same test builds a new main activity, and start then runs the video
    // editor it started.
    driver.open(driver.video("clip.mp4", 64, 48, 1_000_000), map());
    driver.start();
    for (String videoTool : Arrays.asList("Filter", "Trim", "Composition", "Audio")) {
      assertTrue(videoTool, shows(videoTool));
    }
  }

  @Test
  public void videoEditorsPlayPauseTogglesPlayback() throws Exception {
    driver.open(driver.video("clip.mp4", 64, 48, 1_000_000), map());
    driver.start();
    VideoState videoState = driver.state().getStateModel(VideoState.class);
    // Playback runs as soon as the video editor has started, and each tap on Play/Pause flips it.
    assertTrue(videoState.isPlaying());
    driver.tap("Play/Pause");
    assertFalse(videoState.isPlaying());
    driver.tap("Play/Pause");
    assertTrue(videoState.isPlaying());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void cameraPictureOpensTheEditorWhoseResultResolvesThePromise() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.MEDIA_PERMISSIONS);
    driver.main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // openCamera takes only a configuration, with no media uri. Its export asks for force and the
    // PNG format.
    Promise promise = (Promise) ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
      .getReactInstanceManager().invoke("VeveEditor", "openCamera",
        JavaOnlyMap.from(map("export", map("force", true, "image", map("format", "image/png")))));
    driver.idle();
    ShadowActivity.IntentForResult cameraStart = shadowOf(driver.main).getNextStartedActivityForResult();
    // The camera becomes driver.editor so that find searches the camera's window.
    EditorBaseActivity camera = driver.editor = Robolectric.buildActivity(CameraPreviewActivity.class, cameraStart.intent).setup().get();
    driver.idle();
    CameraView cameraView = driver.find(CameraView.class);

    driver.find(ShutterButton.class).performClick();
    ShadowActivity.IntentForResult editorStart = null;
    // The camera is polled up to 200 times, 50 ms apart, for the editor it starts once the picture
    // is taken.
    for (int i = 0; i < 200 && (editorStart = shadowOf(camera).getNextStartedActivityForResult()) == null; i++) {
      Thread.sleep(50);
      driver.idle();
    }
    assertNotNull("the picture opened no editor", editorStart);
    driver.started = editorStart;
    // start runs the editor and makes it driver.editor, replacing the camera for find.
    EditorBaseActivity editor = driver.start();
    driver.find(AcceptButton.class).performClick();
    for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
      Thread.sleep(50);
      driver.idle();
    }
    // The editor's result goes to the camera, which finishes with it. The camera's result then
    // goes to main, which settles the promise.
    shadowOf(camera).receiveResult(editorStart.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    assertTrue(camera.isFinishing());
    shadowOf(driver.main).receiveResult(cameraStart.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    driver.idle();

    Map<String, Object> result = (Map<String, Object>) promise.getValue();
    assertEquals(true, result.get("hasChanges"));
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(Uri.parse((String) result.get("image")).getPath(), options);
    assertEquals("image/png", options.outMimeType);
    assertEquals(cameraView.getWidth(), options.outWidth);
    assertEquals(cameraView.getHeight(), options.outHeight);
  }

  @Test
  public void badConfigurationIsRejectedAndItsSettingsListReleased() throws Exception {
    // Makes each SettingsList record where it was created, so the log line for an unreleased one
    // can name the creating class. The flag is static, so the finally block switches it off for
    // later tests.
    SettingsList.debugCreatorStack = true;
    try {
      // An unknown tool name makes openEditor reject the promise during open, before any editor
      // starts.
      Promise promise = driver.open(driver.image(64, 48), map("tools", Arrays.asList("nonsense")));
      assertTrue(promise.toString(), promise.toString().startsWith("rejected openEditor"));
      // Repeated collections and finalization runs, so a SettingsList left unreleased is finalized
      // and has logged before the check below.
      for (int i = 0; i < 3; i++) {
        System.gc();
        System.runFinalization();
      }
    } finally {
      SettingsList.debugCreatorStack = false;
    }
    assertFalse(ShadowLog.getLogs().stream().anyMatch(log ->
      log.msg.startsWith("Unreleased SettingsList") && log.msg.contains(VeveEditor.class.getName())));
  }
}
