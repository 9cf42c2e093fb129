/*
 * Robolectric tests that open the filter, focus and overlay tools from the main menu and check two
 * things. First, tapping a panel item changes the live settings model at once. Second, the last
 * choice survives into the serialized result once the editor is accepted. openTool checks by tool
 * id that the menu tap really opened the expected tool before a test goes on. Live values are read
 * from driver.state(), and final values from EditorDriver.serialization(promise).
 */
package ly.img.android.pesdk.ui.panels;

import static com.ralnoto.veve.EditorDriver.list;
import static com.ralnoto.veve.EditorDriver.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Promise;
import com.ralnoto.veve.EditorDriver;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import blend.BlendMode;
import filter.ColorLut;
import filter.DuotoneFilter;
import filter.Filter;
import ly.img.android.pesdk.backend.layer.FocusLayer;
import ly.img.android.pesdk.backend.layer.OverlayLayer;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterFocusOverlayPanelsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final EditorDriver driver = new EditorDriver(folder);

  /** Opens the editor with the configuration (serialization on) and taps the tool in the main menu. */
  private Promise openTool(String tool, String toolId, Map<String, Object> configuration) throws Exception {
    // Any caller-supplied export entry is replaced, so the configuration map must be mutable;
    // serialization is enabled so the result can be read back after accepting.
    configuration.put("export", map("image", map("format", "image/png"), "serialization", map("enabled", true)));
    Promise promise = driver.open(driver.image(64, 48), configuration);
    driver.start();
    driver.tap(tool);
    // A mismatch here means the tap opened another tool, and every later assert would be testing
    // the wrong panel.
    assertEquals(toolId, driver.state().getStateModel(UiStateMenu.class).getCurrentToolId());
    return promise;
  }

  @Test
  public void filterPanelSetsTheTappedFilterForTheFilterOperation() throws Exception {
    Promise promise = openTool("Filter", "imgly_tool_filter", map());
    // The model is fetched once and read again after each tap, so the test relies on the taps
    // updating this same instance.
    FilterSettings filter = driver.state().getStateModel(FilterSettings.class);

    // The group is tapped first and then a filter in it; the assert only checks the filter's type.
    driver.tap("Duotone");
    driver.tap("Desert");
    assertTrue(filter.getFilter() instanceof DuotoneFilter);
    // "None" must give back the shared Filter.NONE value, compared with equals.
    driver.tap("None");
    assertEquals(Filter.NONE, filter.getFilter());
    driver.tap("Vintage");
    driver.tap("Blues");
    assertTrue(filter.getFilter() instanceof ColorLut);
    driver.finish(AcceptButton.class);

    // Only Blues, the last filter tapped, must be in the result, identified by its LUT item id.
    assertEquals("imgly_lut_blues", EditorDriver.serialization(promise).getSettingsModel(FilterSettings.class).getFilter().getItemId());
  }

  @Test
  public void focusPanelSetsTheTappedModeOnItsActiveLayer() throws Exception {
    // Three modes are configured; "No Focus" is tapped later though it is not in that list, so the
    // test expects the panel to offer it anyway.
    Promise promise = openTool("Focus", "imgly_tool_focus", map("focus", map("items", list("radial", "linear", "gaussian"))));
    FocusSettings focus = driver.state().getStateModel(FocusSettings.class);
    // Opening the tool must already have made the focus layer the active one.
    assertTrue(focus.getLayer() instanceof FocusLayer);
    assertTrue(focus.isActiveLayer());

    driver.tap("Radial");
    assertEquals(FocusSettings.MODE.RADIAL, focus.getFocusMode());
    driver.tap("No Focus");
    assertEquals(FocusSettings.MODE.NO_FOCUS, focus.getFocusMode());
    // Linear is not checked live; only the serialized result below proves that it took.
    driver.tap("Linear");
    driver.finish(AcceptButton.class);

    assertEquals(FocusSettings.MODE.LINEAR, EditorDriver.serialization(promise).getSettingsModel(FocusSettings.class).getFocusMode());
  }

  @Test
  public void overlayPanelSetsTheTappedOverlayAndBlendModeForItsLayer() throws Exception {
    // Each overlay item pairs an identifier with the label tapped below, and only three blend
    // modes are configured.
    Promise promise = openTool("Overlay", "imgly_tool_overlay", map("overlay", map(
      "items", list(map("identifier", "imgly_overlay_none", "name", "No overlay"),
        map("identifier", "imgly_overlay_golden", "name", "Golden"), map("identifier", "imgly_overlay_rain", "name", "Rain")),
      "blendModes", list("normal", "colorburn", "multiply"))));
    OverlaySettings overlay = driver.state().getStateModel(OverlaySettings.class);
    OverlayLayer layer = (OverlayLayer) overlay.getLayer();

    driver.tap("Golden");
    assertEquals("imgly_overlay_golden", overlay.getOverlayAsset().getItemId());
    // The test expects picking Golden to set LIGHTEN even though that mode is not in the
    // configured blend list.
    assertEquals(BlendMode.LIGHTEN, overlay.getBlendMode());
    // A real overlay needs the background, and choosing "No overlay" must clear that need again.
    assertTrue(layer.isBackgroundNeeded());
    driver.tap("No overlay");
    assertFalse(layer.isBackgroundNeeded());
    driver.tap("Rain");
    // "Color burn" is the label for the configured "colorburn" mode and is read back as
    // COLOR_BURN.
    driver.tap("Color burn");
    driver.finish(AcceptButton.class);

    OverlaySettings saved = EditorDriver.serialization(promise).getSettingsModel(OverlaySettings.class);
    assertEquals("imgly_overlay_rain", saved.getOverlayAsset().getItemId());
    assertEquals(BlendMode.COLOR_BURN, saved.getBlendMode());
  }
}
