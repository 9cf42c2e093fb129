/*
 * Checks the editor's Giphy sticker category end to end against a local GiphyServer that serves
 * three single-colour GIFs written to a temporary folder. The giphy.url system property points the
 * editor at that server before it opens, and the finally block clears the property and stops the
 * server so later tests never see it. Because each GIF is one solid colour, shown reads a grid
 * cell's colour to tell which served GIF it holds. The test checks the full list, a search that
 * filters it, and a blank search that restores it. It then adds one cell and checks that the last
 * layer's sticker URI is built from the server's media path.
 */
package ju;

import static com.ralnoto.veve.EditorDriver.list;
import static com.ralnoto.veve.EditorDriver.map;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.react.bridge.Promise;
import com.ralnoto.veve.EditorDriver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import api.GiphyServer;
import giphy.R;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiphyStickerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Fields initialise in order, so folder is already assigned here, and the driver shares the
   * TemporaryFolder that the rule creates before each test.
   */
  private final EditorDriver driver = new EditorDriver(folder);

  /**
   * These are opaque ARGB values. The GIFs are written through Color(int), which takes only the
   * low 24 bits as opaque RGB, and they are read back from an ARGB_8888 bitmap, so a matching cell
   * compares equal to these constants including the 0xff alpha.
   */
  private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff;

  /**
   * Writes an 8x8 GIF named name plus .gif, filled with one colour. The search test expects "cat"
   * to match the two files whose names contain it, and nothing else.
   */
  private static void gif(File folder, String name, int colour) throws Exception {
    BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
    Graphics graphics = image.getGraphics();
    graphics.setColor(new Color(colour));
    graphics.fillRect(0, 0, 8, 8);
    ImageIO.write(image, "gif", new File(folder, name + ".gif"));
  }

  /** The grid's cells. */
  private List<ImageSourceView> cells() {
    ViewGroup grid = driver.editor.findViewById(R.id.sticker_list);
    List<ImageSourceView> cells = new ArrayList<>();
    // Every child of the sticker grid is cast to ImageSourceView, so a child of any other type
    // would throw ClassCastException here.
    for (int i = 0; i < grid.getChildCount(); i++) cells.add((ImageSourceView) grid.getChildAt(i));
    return cells;
  }

  /** The colours of the GIFs the grid shows, once it shows this many (they load over the network). */
  private List<Integer> shown(int count) throws Exception {
    List<Integer> colours = new ArrayList<>();
    // Polls for at most 100 rounds. Each round sleeps 50 ms of real time for the network and
    // advances the main looper by 100 ms. It stops as soon as the count matches, and otherwise
    // returns the last reading so the caller's assertEquals shows what the grid actually held.
    for (int i = 0; i < 100 && colours.size() != count; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      driver.idle();
      colours.clear();
      for (ImageSourceView cell : cells()) {
        // A cell whose GIF has not arrived yet has no drawable and is left out, so the count only
        // reaches the target once every image has loaded.
        if (cell.getDrawable() == null) continue;
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Bounding the drawable to 1x1 scales the whole image into the single pixel, which for a
        // solid-colour GIF is exactly that colour.
        cell.getDrawable().setBounds(0, 0, 1, 1);
        cell.getDrawable().draw(new Canvas(pixel));
        colours.add(pixel.getPixel(0, 0));
      }
    }
    return colours;
  }

  @Test
  public void giphyCategoryListsSearchesAndAddsTheServedGifs() throws Exception {
    File gifs = folder.newFolder("gifs");
    gif(gifs, "dog", RED);
    gif(gifs, "happy cat", GREEN);
    gif(gifs, "sad cat", BLUE);
    GiphyServer server = new GiphyServer(gifs, 0);
    // This must be set before driver.open so that the editor sees the local server's address when
    // the Giphy category starts.
    System.setProperty("giphy.url", server.address());
    try {
      Promise promise = driver.open(driver.image(64, 48), map(
        "sticker", map("categories", list(map("identifier", "imgly_sticker_category_giphy", "provider", map("apiKey", "key")))),
        "export", map("image", map("format", "image/png"), "serialization", map("enabled", true))));
      driver.start();
      driver.tap("Sticker");
      driver.tap("Giphy");
      // The grid keeps the order of the served files: dog (red), happy cat (green), sad cat
      // (blue).
      assertEquals(asList(RED, GREEN, BLUE), shown(3));
      EditText search = driver.find(EditText.class);
      search.setText("cat");
      assertEquals(asList(GREEN, BLUE), shown(2));
      // A search of only spaces behaves like an empty one and brings back all three GIFs.
      search.setText("  ");
      assertEquals(asList(RED, GREEN, BLUE), shown(3));

      // Index 2 is the blue cell, so the sticker added is "sad cat".
      cells().get(2).performClick();
      driver.idle();
      driver.finish(AcceptButton.class);
      List<AbsLayerSettings> layers = EditorDriver.serialization(promise).getSettingsModel(LayerListSettings.class).getLayerList();
      // The added sticker is expected to be the last entry in the serialized layer list.
      ImageStickerLayerSettings sticker = (ImageStickerLayerSettings) layers.get(layers.size() - 1);
      // The expected URI comes from the server address: "/v1/gifs/" becomes
      // "/media/sad%20cat.gif", with the space in the file name percent-encoded as %20.
      assertEquals(server.address().replace("/v1/gifs/", "/media/sad%20cat.gif"),
        sticker.getStickerConfig().getStickerSource().getUri().toString());
    } finally {
      server.stop();
      System.clearProperty("giphy.url");
    }
  }
}
