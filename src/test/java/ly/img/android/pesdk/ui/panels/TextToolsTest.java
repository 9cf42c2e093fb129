/*
 * Robolectric tests that open the editor on a 64×48 image with no tool configured. They tap
 * labelled views, type into the shown EditText and step back out with accepts. Each test then
 * finishes with the accept button and looks up the resulting layer by type in the serialized
 * LayerListSettings. The progress test checks only visibility before and after the finish.
 */
package ly.img.android.pesdk.ui.panels;

import static com.ralnoto.veve.EditorDriver.map;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.react.bridge.Promise;
import com.ralnoto.veve.EditorDriver;
import com.ralnoto.veve.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.ui.widgets.ProgressView;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;

/** The text and text design tools and the progress view, driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final EditorDriver driver = new EditorDriver(folder);

  /** Opens the editor with no tool configured, exporting a PNG image and the settings. */
  private Promise open() throws Exception {
    Promise promise = driver.open(driver.image(64, 48), map("export", map("image", map("format", "image/png"),
      "serialization", map("enabled", true))));
    driver.start();
    return promise;
  }

  /** Types the text in the open text tool and accepts it. */
  private void type(String text) {
    // setText replaces the field's content directly, without key events, and the accept then
    // confirms the typed text.
    driver.find(EditText.class).setText(text);
    driver.accept();
  }

  /** The accepted editor's layer of this type, read back from its settings. */
  private static <T extends AbsLayerSettings> T layer(Promise promise, Class<T> type) throws Exception {
    // Returns the first layer of the type in layer-list order; if none is found, the test fails
    // with the type's simple name.
    for (AbsLayerSettings layer : EditorDriver.serialization(promise).getSettingsModel(LayerListSettings.class).getLayerList()) {
      if (type.isInstance(layer)) return type.cast(layer);
    }
    throw new AssertionError("no " + type.getSimpleName());
  }

  @Test
  public void textTakesAFontAndAColourWithTheDefaultConfiguration() throws Exception {
    Promise promise = open();
    driver.tap("Text");
    type("Hello");
    driver.tap("Mode 2");
    // Two fonts are tapped in turn, and only the later one is expected in the result.
    driver.tap("Aleo Bold");
    driver.tap("Ostrich Sans Black");
    driver.accept();
    driver.tap("Mode 3");
    driver.tap("Black");
    driver.tap("Gray");
    // These accepts close the colour panel and then the text options before the editor itself is
    // finished.
    driver.accept();
    driver.accept();
    driver.finish(AcceptButton.class);

    TextLayerSettings text = layer(promise, TextLayerSettings.class);
    assertEquals("imgly_font_ostrich_sans_black", text.getTextStickerConfig().getFont().getItemId());
    assertEquals(-8553091, text.getTextStickerConfig().getColor());
  }

  @Test
  public void textDesignIsAddedInAPickedColourAndItsDesignChanged() throws Exception {
    Promise promise = open();
    driver.tap("Design");
    // Two colours are picked in turn, and the later one, Red, is what the design layer must keep.
    driver.tap("White");
    driver.tap("Red");
    type("Hello");
    // The design is changed after typing, and the result's sticker config id must name the last
    // design tapped.
    driver.tap("Celebrate simple");
    driver.tap("Equal width");
    driver.accept();
    driver.finish(AcceptButton.class);

    ObviLixLayerSettings design = layer(promise, ObviLixLayerSettings.class);
    assertEquals("imgly_text_design_equal_width", design.getStickerConfig().getId());
    assertEquals(-1617840, design.getColor());
    assertEquals("Hello", design.getText());
  }

  @Test
  public void progressViewIsHiddenBeforeAndAfterAnExport() throws Exception {
    open();
    // The same view instance is checked before and after, so it must stay attached to the root
    // across the finish.
    ProgressView progress = progressView();
    assertEquals(View.GONE, progress.getVisibility());
    // The view must be hidden again once finish returns, as it was before the export.
    driver.finish(AcceptButton.class);
    assertEquals(View.GONE, progress.getVisibility());
  }

  private ProgressView progressView() {
    // Only direct children of rootView are searched, so a ProgressView nested deeper would fail
    // the test.
    ViewGroup root = driver.editor.findViewById(R.id.rootView);
    for (int i = 0; i < root.getChildCount(); i++) {
      if (root.getChildAt(i) instanceof ProgressView) return (ProgressView) root.getChildAt(i);
    }
    throw new AssertionError("no progress view");
  }
}
