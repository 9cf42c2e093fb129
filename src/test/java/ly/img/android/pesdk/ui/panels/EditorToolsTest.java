/*
 * Robolectric tests that open the editor on a generated 64×48 image, drive the brush, frame and
 * watermark tools, then accept the editor and check the settings it hands back through the
 * promise. Each test follows the same order: open with a configuration, start, tap labelled views
 * or slide a slider, then finish with the accept button. The serialized SettingsList is read from
 * the promise. The DrawnScreen shadow replaces GL read-back so the brush pipette reads a solid
 * colour even though Robolectric's GL renders nothing.
 */
package ly.img.android.pesdk.ui.panels;

import static com.ralnoto.veve.EditorDriver.map;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.facebook.react.bridge.Promise;
import com.ralnoto.veve.EditorDriver;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import asset.FrameAsset;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.WatermarkSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Native graphics mode gives views and bitmaps real pixels, and the shadow list installs
 * DrawnScreen for GLES20 in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = EditorToolsTest.DrawnScreen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Built from the rule object itself when the class is instantiated, which is before JUnit has
   * created the temporary folder; its root is usable only once a test method runs.
   */
  private final EditorDriver driver = new EditorDriver(folder);

  /**
   * Robolectric's GL draws nothing: reading the screen back gives the green of the photo that the
   * test opens, as a GPU that had drawn it would.
   */
  @Implements(GLES20.class)
  public static class DrawnScreen extends ShadowGLES20 {
    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
      // The cast assumes a ByteBuffer, and the format and type arguments are ignored: every pixel
      // is written as four bytes R, G, B, A, so an 8×8 read fills 256 bytes.
      ByteBuffer rgba = (ByteBuffer) pixels;
      for (int i = 0; i < width * height; i++) {
        rgba.put(new byte[]{0, (byte) 255, 0, (byte) 255});
      }
      // Rewinding sets the position back to zero so the caller reads from the first pixel instead
      // of from past the written data.
      rgba.rewind();
    }
  }

  /** Opens the editor on a green photo, asking for the serialization back. */
  private Promise openEditor(Map<String, Object> configuration) throws Exception {
    // This replaces any export entry the caller passed, so the configuration map must be mutable;
    // the tests read their results from the serialization, so it is switched on here.
    configuration.put("export", map("image", map("format", "image/png"),
      "serialization", map("enabled", true)));
    Promise promise = driver.open(driver.image(64, 48), configuration);
    driver.start();
    return promise;
  }

  /** Accepts the open tools, then the editor, and reads its settings back. */
  private SettingsList accept(Promise promise) throws Exception {
    // Tapping AcceptButton ends the editor so the promise holds its result, which is then rebuilt
    // as a SettingsList.
    driver.finish(AcceptButton.class);
    return EditorDriver.serialization(promise);
  }

  /** Taps the shown slider at this fraction of its width. */
  private void slideTo(float fraction) {
    SeekSlider slider = driver.find(SeekSlider.class);
    // x is in the slider's own coordinates, so 1 taps its right edge and 0 its left; y is its
    // vertical middle.
    float x = fraction * slider.getWidth();
    float y = slider.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    // A down and an up at the same point, 50 ms apart, make a tap rather than a drag; idling
    // afterwards lets posted updates run before the next step.
    slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    driver.idle();
  }

  @Test
  public void brushSizeAndHardnessEachMoveTheirOwnValue() throws Exception {
    Promise promise = openEditor(map());
    driver.tap("Brush");
    driver.tap("Size");
    // Size goes to the right end and hardness to the left, and the asserts expect 0.125 and 0.01,
    // so each slide must leave the other value where it was set.
    slideTo(1f);
    driver.tap("Hardness");
    slideTo(0f);

    BrushSettings brush = accept(promise).getSettingsModel(BrushSettings.class);
    assertEquals(0.125f, brush.getBrushSize(), 1e-4f);
    assertEquals(0.01f, brush.getBrushHardness(), 1e-4f);
  }

  @Test
  public void pipetteHandsTheColourDrawnAtItsPointToTheBrush() throws Exception {
    Promise promise = openEditor(map());
    // The preview is shown first so the pipette has a drawn screen to read from.
    driver.showPreview();
    driver.tap("Brush");
    driver.tap("Color");
    driver.tap("Custom");
    // The screen is drawn on the GL thread, then the pipette eases toward what it read and settles.
    CountDownLatch drawn = new CountDownLatch(1);
    // Waits until the GL thread reaches this posted task, so work posted to it earlier, the screen
    // read-back among it, has been taken.
    ThreadUtils.getGlThread().post(drawn::countDown);
    drawn.await(30, TimeUnit.SECONDS);
    // One second of fake time on the main looper lets the pipette's easing finish before the
    // colour is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    driver.idle();

    // Color.GREEN is the opaque 0, 255, 0 that the shadow writes for every pixel.
    assertEquals(Color.GREEN, accept(promise).getSettingsModel(BrushSettings.class).getBrushColor());
  }

  @Test
  public void frameListOffersNoFrame() throws Exception {
    // An empty frame map turns the tool on with its default list, which must contain the "No
    // frame" entry.
    Promise promise = openEditor(map("frame", map()));
    driver.tap("Frame");
    driver.tap("No frame");

    FrameSettings frame = accept(promise).getSettingsModel(FrameSettings.class);
    // The frames are compared by item id, not by object.
    assertEquals(FrameAsset.NONE.getItemId(), frame.getFrameConfig().getItemId());
  }

  @Test
  public void watermarkFromTheConfigurationReachesItsSettings() throws Exception {
    File logo = new File(folder.getRoot(), "logo.png");
    // The generated 8×8 image is moved to a known name so the same file Uri can be put in the
    // configuration and compared later.
    driver.image(8, 8).renameTo(logo);
    Promise promise = openEditor(map("watermark", map("watermarkURI", Uri.fromFile(logo).toString(),
      "size", 0.3, "inset", 0.1, "alignment", "bottom-left")));

    WatermarkSettings watermark = accept(promise).getSettingsModel(WatermarkSettings.class);
    // The configured doubles 0.3 and 0.1 come back as floats, compared within 1e-6, and the string
    // "bottom-left" comes back as the enum BOTTOM_LEFT.
    assertEquals(Uri.fromFile(logo), watermark.getImage().getUri());
    assertEquals(0.3f, watermark.getSize(), 1e-6f);
    assertEquals(0.1f, watermark.getInset(), 1e-6f);
    assertEquals(WatermarkSettings.Alignment.BOTTOM_LEFT, watermark.getAlignment());
  }
}
