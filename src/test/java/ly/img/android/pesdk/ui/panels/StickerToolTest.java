/*
 * Robolectric tests that drive the editor's sticker tool through EditorDriver: they tap menu rows
 * and grid items, send synthetic touches to the preview and a slider, and then check the image
 * sticker layers. The open helper must run first. It loads a 64 by 48 image with the given sticker
 * options and turns on serialization, and it returns the promise that acceptedStickers later reads
 * back. Checks made mid-test read the live settings through stickers(), while acceptedStickers
 * ends the session with the accept button and inspects the exported settings instead.
 */
package ly.img.android.pesdk.ui.panels;

import static com.ralnoto.veve.EditorDriver.list;
import static com.ralnoto.veve.EditorDriver.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Promise;
import com.ralnoto.veve.EditorDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backgroundremoval.BackgroundRemovalSupport;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.ui.widgets.GridListView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;

/**
 * Native graphics mode gives Bitmap real pixel storage, which the background removal test needs
 * for setPixel, compress and segmentation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerToolTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Java runs field initializers in declaration order, so folder is already set when it is passed
   * here; placing this field above folder would pass null.
   */
  private final EditorDriver driver = new EditorDriver(folder);

  /**
   * Exports PNG with serialization enabled so that acceptedStickers can rebuild the settings from
   * the promise; start and showPreview are then called in that order, on the driver the test goes
   * on to use.
   */
  private Promise open(Map<String, Object> sticker) throws Exception {
    Promise promise = driver.open(driver.image(64, 48), map("sticker", sticker,
      "export", map("image", map("format", "image/png"), "serialization", map("enabled", true))));
    driver.start();
    driver.showPreview();
    return promise;
  }

  /** Taps the list's item at this position (its clickable view), then idles. */
  private void tapItem(ViewGroup list, int position) {
    // Position is a child index, so only items currently laid out can be tapped; the loop descends
    // through first children until it reaches a clickable view, and clicks the leaf anyway if none
    // is clickable.
    View view = list.getChildAt(position);
    while (!view.isClickable() && view instanceof ViewGroup) view = ((ViewGroup) view).getChildAt(0);
    view.performClick();
    driver.idle();
  }

  /**
   * Keeps layer-list order and skips every layer that is not an image sticker; gives an empty list
   * when there are none.
   */
  public static List<ImageStickerLayerSettings> stickers(LayerListSettings layers) {
    List<ImageStickerLayerSettings> stickers = new ArrayList<>();
    for (AbsLayerSettings layer : layers.getLayerList()) {
      if (layer instanceof ImageStickerLayerSettings) stickers.add((ImageStickerLayerSettings) layer);
    }
    return stickers;
  }

  /**
   * Finishing ends the editing session, so call this once, as the last step of a test.
   */
  private List<ImageStickerLayerSettings> acceptedStickers(Promise promise) throws Exception {
    driver.finish(AcceptButton.class);
    SettingsList settings = EditorDriver.serialization(promise);
    return stickers(settings.getSettingsModel(LayerListSettings.class));
  }

  private List<ImageStickerLayerSettings> stickers() {
    return stickers(driver.state().getSettingsModel(LayerListSettings.class));
  }

  /**
   * Each point is an {x, y} pair whose pointer id is its array index, so the same finger keeps the
   * same id across calls; the event is recycled after dispatch, and idling lets any posted work
   * run before the next check.
   */
  private void touch(View view, int action, float[]... points) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
    for (int i = 0; i < points.length; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = points[i][0];
      coords[i].y = points[i][1];
    }
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
    driver.idle();
  }

  @Test
  public void menuRowAndStickerGridShowTheirItemsAndTapsWork() throws Exception {
    Promise promise = open(map());
    HorizontalListView undoRedo = driver.editor.findViewById(com.ralnoto.veve.R.id.subOptionList);
    // The undo and redo buttons are the two entries of the row shown before any tool opens.
    assertEquals(2, undoRedo.getChildCount());
    driver.tap("Sticker");
    GridListView grid = driver.find(GridListView.class);
    assertTrue(grid.getChildCount() > 1);
    tapItem(grid, 0);
    assertEquals(1, stickers().size());
    driver.accept();
    driver.accept();
    // The closed tool no longer listens to the sticker lists.
    Field listeners = DataSourceArrayList.class.getDeclaredField("listeners");
    listeners.setAccessible(true);
    for (Object listener : (Iterable<?>) listeners.get(driver.state().getSettingsModel(UiConfigSticker.class).getStickerLists())) {
      assertFalse(listener instanceof StickerToolPanel);
    }

    // Undo removes the added layer and redo restores it; the export still holds exactly one
    // sticker.
    driver.tap("Undo");
    assertEquals(0, stickers().size());
    driver.tap("Redo");
    assertEquals(1, stickers().size());
    assertEquals(1, acceptedStickers(promise).size());
  }

  @Test
  public void aStickerTappedBackOnTheGridAddsAnotherLayer() throws Exception {
    open(map());
    driver.tap("Sticker");
    tapItem(driver.find(GridListView.class), 0);
    driver.accept();
    // Tapping a second grid item after accepting adds a new layer instead of replacing the first
    // one, so the count becomes two.
    tapItem(driver.find(GridListView.class), 1);
    assertEquals(2, stickers().size());
  }

  @Test
  public void stickerOptionsFlipColourOpacityAndDeleteReadBack() throws Exception {
    Promise promise = open(map("actions", list("color", "opacity"), "canvasActions", list("delete", "flip"),
      "colors", list(map("name", "Red", "color", list(1.0, 0.0, 0.0)))));
    driver.tap("Sticker");
    driver.tap("Shapes");
    tapItem(driver.find(GridListView.class), 1);
    assertEquals(1, stickers().size());
    // The delete canvas action removes the only layer, leaving the count at zero before the second
    // pass.
    driver.tap("Delete");
    assertEquals(0, stickers().size());
    driver.accept();

    driver.tap("Sticker");
    driver.tap("Shapes");
    tapItem(driver.find(GridListView.class), 0);
    driver.tap("Flip");
    driver.tap("Color");
    // The configured colour list(1.0, 0.0, 0.0) is full red, so the read-back colorize colour is
    // expected to equal Color.RED.
    driver.tap("Red");
    driver.accept();
    driver.tap("Mode 13");
    SeekSlider slider = driver.find(SeekSlider.class);
    // Half the slider height keeps every touch inside the slider vertically.
    float y = slider.getHeight() / 2f;
    // The press starts at the right end and drags to the middle, so the opacity should end near
    // 0.5, within 0.1.
    touch(slider, MotionEvent.ACTION_DOWN, new float[]{slider.getWidth() - 1, y});
    touch(slider, MotionEvent.ACTION_MOVE, new float[]{slider.getWidth() / 2f, y});
    touch(slider, MotionEvent.ACTION_UP, new float[]{slider.getWidth() / 2f, y});

    List<ImageStickerLayerSettings> stickers = acceptedStickers(promise);
    assertEquals(1, stickers.size());
    assertTrue(stickers.get(0).isHorizontalMirrored());
    assertEquals(Color.RED, stickers.get(0).getColorizeColor());
    assertEquals(0.5f, stickers.get(0).getOpacity(), 0.1f);
  }

  @Test
  public void dragMovesAndPinchScalesTheSticker() throws Exception {
    Promise promise = open(map());
    driver.tap("Sticker");
    tapItem(driver.find(GridListView.class), 0);
    EditorPreview preview = driver.find(EditorPreview.class);
    // The sticker sits in the middle of the image, where the image shows on the preview.
    float[] middle = {32, 24};
    // Point (32, 24) is the centre of the 64 by 48 image; the canvas matrix maps it into preview
    // pixels, which is where the touches land.
    driver.state().getStateModel(EditorShowState.class).obtainCanvasMatrix().mapPoints(middle);
    float x = middle[0], y = middle[1];
    touch(preview, MotionEvent.ACTION_DOWN, new float[]{x, y});
    touch(preview, MotionEvent.ACTION_MOVE, new float[]{x + 20, y});
    touch(preview, MotionEvent.ACTION_MOVE, new float[]{x + 40, y});
    touch(preview, MotionEvent.ACTION_UP, new float[]{x + 40, y});
    // The pinch is centred on the sticker's new position after the 40 px drag.
    x += 40;
    touch(preview, MotionEvent.ACTION_DOWN, new float[]{x - 10, y});
    // The pointer index is placed in the action's index bits, so this is finger 1 going down while
    // finger 0 stays down.
    int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    touch(preview, secondDown, new float[]{x - 10, y}, new float[]{x + 10, y});
    // The finger gap grows from 20 to 40 to 60 px, and that spread drives the scale-up.
    touch(preview, MotionEvent.ACTION_MOVE, new float[]{x - 20, y}, new float[]{x + 20, y});
    touch(preview, MotionEvent.ACTION_MOVE, new float[]{x - 30, y}, new float[]{x + 30, y});
    // Finger 1 lifts first, with both pointers still in the event; the final ACTION_UP carries
    // only finger 0.
    int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    touch(preview, secondUp, new float[]{x - 30, y}, new float[]{x + 30, y});
    touch(preview, MotionEvent.ACTION_UP, new float[]{x - 30, y});

    ImageStickerLayerSettings sticker = acceptedStickers(promise).get(0);
    // 40 px on a 320 px wide image view is an eighth of the image.
    assertEquals(0.625, sticker.getNormalizedX(), 0.02);
    assertEquals(0.5, sticker.getNormalizedY(), 0.02);
    // Two fingers spread apart: the sticker grows from its first size (0.75).
    assertTrue(sticker.getClampedScale() > 1.2);
  }

  @Test
  public void backgroundRemovalSegmentsTheSticker() throws Exception {
    // A dark square on an even white border: the segmentation finds it.
    File image = new File(folder.getRoot(), "sticker.png");
    Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE);
    // The blue square covers indices 8 to 23, which leaves an 8-pixel white border on each side.
    for (int i = 8; i < 24; i++) for (int j = 8; j < 24; j++) bitmap.setPixel(i, j, Color.BLUE);
    // Try-with-resources closes the stream, so the file is complete before the editor loads it.
    try (FileOutputStream out = new FileOutputStream(image)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // A single custom category whose only item points at the file URI, so grid item 0 selects this
    // sticker.
    Promise promise = open(map("actions", list("removebackground"), "categories", list(map("identifier", "mine", "name", "Mine",
      "items", list(map("identifier", "square", "name", "Square", "stickerURI", Uri.fromFile(image).toString()))))));
    driver.tap("Sticker");
    tapItem(driver.find(GridListView.class), 0);
    driver.tap("Remove background");
    ImageStickerLayerSettings sticker = stickers().get(0);
    // Polls up to 200 times, 50 ms apart (about 10 seconds), while support is still UNKNOWN;
    // idling each time lets main-thread callbacks deliver the result.
    for (int i = 0; i < 200 && sticker.getBackgroundRemovalSupport() == BackgroundRemovalSupport.UNKNOWN; i++) {
      Thread.sleep(50);
      driver.idle();
    }
    assertEquals(BackgroundRemovalSupport.YES, sticker.getBackgroundRemovalSupport());
    // The removed-background flag must also survive into the exported settings.
    assertTrue(acceptedStickers(promise).get(0).isBackgroundRemoved());
  }
}
