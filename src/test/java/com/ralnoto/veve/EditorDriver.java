/*
 * Walks the app's editor through a test as one sequence. open (or openPhoto) invokes the module
 * and records the activity it started, start runs that activity, tap, accept and finish work its
 * views, and the promise from open is read once finish has returned the result to the main
 * activity. The fields main, started and editor carry this state between steps, and every search
 * uses editor's window. idle follows each step because the editor queues its work on its worker
 * and on the main looper, which under Robolectric runs only when the test idles it.
 */
package com.ralnoto.veve;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import app.ui.support.PermissionHelper;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.activity.EditorBaseActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Drives the editor as its user does: opens it through the module the app registers, taps views
 * by their label, accepts or cancels, and reads the result back. Shared by the editor's tests.
 */
public class EditorDriver {
  public final TemporaryFolder folder;
  public MainActivity main;
  /**
   * Set by open to the next activity the main activity started for result. It is null when the
   * call started none, and start then fails with "no editor started".
   */
  public ShadowActivity.IntentForResult started;
  public EditorBaseActivity editor;

  public EditorDriver(TemporaryFolder folder) {
    this.folder = folder;
    // The editors of the tests before this one (in this sandbox) are never destroyed, so they still
    // hold the GL thread, with whatever they left on it when their test was torn down: this test
    // lets go of it, and its editor starts a GL thread of its own.
    for (int i = 0; i < 100 && ThreadUtils.getGlThread() != null; i++) ThreadUtils.saveReleaseGlRender();
  }

  /**
   * Builds a map from alternating keys and values, as the JS side's object literals do:
   * map("force", true) gives {force=true}. Keys must be Strings. An odd number of arguments throws
   * on the missing last value, and a repeated key keeps its later value.
   */
  public static Map<String, Object> map(Object... keysAndValues) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  /** A list as the JS side hands one over. */
  public static List<Object> list(Object... items) {
    return new ArrayList<>(Arrays.asList(items));
  }

  /** A green PNG image of the given size. */
  public File image(int width, int height) throws IOException {
    File image = new File(folder.getRoot(), "photo.png");
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.GREEN);
    try (FileOutputStream out = new FileOutputStream(image)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return image;
  }

  /** A small MP4 file whose AVC track (size, frame rate, duration) the host's extractor reads. */
  public File video(String name, int width, int height, long durationUs) throws Exception {
    File file = new File(folder.getRoot(), name);
    // Only the file's existence matters here: eight bytes, a box of length 8 typed ftyp. What the
    // extractor and retriever report comes from the shadows registered below under this file's
    // uri.
    Files.write(file.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
    format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
    format.setLong(MediaFormat.KEY_DURATION, durationUs);
    DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file), null);
    ShadowMediaExtractor.addTrack(source, format, new byte[1024]);
    // The retriever reports milliseconds, so 1_000_000 microseconds becomes "1000".
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationUs / 1000));
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
    return file;
  }

  /** Calls the module's openEditor as the JS side does; the started editor's intent is kept. */
  public Promise open(File media, Map<String, Object> configuration) throws Exception {
    // The user has granted the media permissions the editor asks for before it saves.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.MEDIA_PERMISSIONS);
    // A fresh main activity for each call, so the started activity looked up below belongs to this
    // call.
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The module receives the media as a uri string and the configuration as a bridge map. The
    // returned promise settles once the editor's result reaches main, or during this call when the
    // configuration is rejected.
    Promise promise = (Promise) ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
      .getReactInstanceManager().invoke("VeveEditor", "openEditor", Uri.fromFile(media).toString(), JavaOnlyMap.from(configuration));
    idle();
    started = shadowOf(main).getNextStartedActivityForResult();
    return promise;
  }

  /** Opens the editor on a 64x48 image and starts it. */
  public EditorBaseActivity openPhoto(Map<String, Object> configuration) throws Exception {
    open(image(64, 48), configuration);
    return start();
  }

  /** Runs the activity the module started (photo or video editor). */
  @SuppressWarnings("unchecked")
  public EditorBaseActivity start() {
    assertNotNull("no editor started", started);
    try {
      // The started intent names its activity by class name, so this one path runs the photo
      // editor, the video editor or any other activity the module chose.
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
      editor = (EditorBaseActivity) Robolectric.buildActivity(type, started.intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
    idle();
    return editor;
  }

  /** The window gives the preview its surface, as a device does: the preview renders from then on. */
  public void showPreview() {
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(find(EditorPreview.class)).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
    idle();
  }

  public StateHandler state() {
    return editor.getStateHandler();
  }

  /** Runs what the editor queued: the worker's tasks and meanwhile the main thread's (a task may wait for it). */
  public void idle() {
    // Three rounds, because work run in one round (a main-thread callback, a finished worker task)
    // may queue more work on the other thread.
    for (int i = 0; i < 3; i++) {
      CountDownLatch done = new CountDownLatch(1);
      ThreadUtils.getWorker().addTask(done::countDown);
      try {
        // Waits up to 600 times 50 ms, about 30 seconds, for the worker to reach the marker task
        // above. It runs the main looper in between, so a worker task that waits on the main
        // thread can go on.
        for (int wait = 0; wait < 600 && !done.await(50, TimeUnit.MILLISECONDS); wait++) {
          shadowOf(Looper.getMainLooper()).idle();
        }
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      assertTrue(done.getCount() == 0);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  public <T extends View> T find(Class<T> type) {
    List<T> all = findAll(type);
    // Returns the first match in the order collect visits (a parent before its children, children
    // by index), or null if no match is shown.
    return all.isEmpty() ? null : all.get(0);
  }

  public <T extends View> List<T> findAll(Class<T> type) {
    List<T> found = new ArrayList<>();
    collect(editor.getWindow().getDecorView(), type, found);
    return found;
  }

  private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
    // A view that isn't VISIBLE hides its whole subtree, so the labels of closed panels are never
    // found.
    if (view.getVisibility() != View.VISIBLE) return;
    if (type.isInstance(view)) found.add(type.cast(view));
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), type, found);
      }
    }
  }

  /** The last shown view with this label (the top panel's, where a label is shown twice). */
  public TextView label(String text) {
    TextView last = null;
    for (TextView view : findAll(TextView.class)) {
      // contentEquals compares the characters, so a styled label still matches a plain String.
      // Later matches replace earlier ones.
      if (text.contentEquals(view.getText())) last = view;
    }
    assertNotNull("no view shows " + text, last);
    return last;
  }

  /** Taps the view that shows this label (or its nearest clickable parent), then idles. */
  public void tap(String text) {
    View view = label(text);
    while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
    // The climb above stops at the first clickable ancestor, or at the root view once the parent
    // is no longer a View. The view it stops on is clicked.
    view.performClick();
    idle();
  }

  /** Taps the shown Accept (the open tool's, or the editor's in the main menu), then idles. */
  public void accept() {
    find(AcceptButton.class).performClick();
    idle();
  }

  /** Leaves the open tools with their Accept, presses the button, waits for the editor to finish and hands its result back. */
  public void finish(Class<? extends View> button) throws InterruptedException {
    while (!state().getStateModel(UiStateMenu.class).isMainItemShown()) accept();
    // The loop above presses Accept once per open tool until the main menu is back, so button is
    // clicked where the main menu shows it.
    find(button).performClick();
    // Saving may finish off the main thread, so the editor is polled up to 200 times, 50 ms apart
    // (about 10 seconds), idling in between.
    for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
      Thread.sleep(50);
      idle();
    }
    assertTrue(editor.isFinishing());
    Intent result = shadowOf(editor).getResultIntent();
    // Hands the editor's result to main against the intent that started it, as the system would.
    // This is what lets the module settle the promise.
    shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), result);
    idle();
  }

  /** The settings the promise's serialization (a file uri) holds. */
  @SuppressWarnings("unchecked")
  public static SettingsList serialization(Promise promise) throws IOException {
    String uri = (String) ((Map<String, Object>) promise.getValue()).get("serialization");
    byte[] bytes = Files.readAllBytes(new File(Uri.parse(uri).getPath()).toPath());
    Parcel parcel = Parcel.obtain();
    parcel.unmarshall(bytes, 0, bytes.length);
    // unmarshall leaves the read position at the end of the data, so it is reset before the
    // settings are read.
    parcel.setDataPosition(0);
    return SettingsList.CREATOR.createFromParcel(parcel);
  }
}
