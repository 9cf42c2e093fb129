/*
 * Checks that ConfigLoader reads a nested map of strings, numbers and lists into settings and
 * writes them into a SettingsList. The map, list and exportImage helpers build that input. The
 * first test reads a full configuration and finds each part again through the save settings, the
 * main-menu tool list and the asset config. The second feeds single bad parts and expects readFrom
 * to throw or to leave the part unset.
 */
package ly.img.android.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import asset.StickerAsset;
import constant.ExportFormat;
import filter.DuotoneFilter;
import filter.Filter;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConfigLoaderTest {

    /**
     * Takes arguments in pairs, key then value, and a repeated key keeps its last value; it
     * returns a HashMap so tests can put more keys in afterwards.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Copying into an ArrayList keeps the list resizable, which the fixed-size Arrays.asList view
     * alone would not be.
     */
    private static java.util.ArrayList<Object> list(Object... values) {
        return new java.util.ArrayList<>(Arrays.asList(values));
    }

    /**
     * Nests the quality under export and then image, beside a fixed PNG format, so tests vary only
     * the quality.
     */
    private static Map<String, Object> exportImage(Object quality) {
        return map("export", map("image", map("format", "image/png", "quality", quality)));
    }

    @Test
    public void configurationMapIsReadIntoTheEditorSettings() throws Exception {
        // 0.9 must come back as the integer 90 from getJpegQuality below.
        Map<String, Object> configuration = exportImage(0.9);
        configuration.put("tools", list("filter", "text"));
        configuration.put("filter", map("categories", list(map("identifier", "my_filters", "name", "Mine",
            "items", list(map("identifier", "my_duotone", "lightColor", list(1.0, 1.0, 1.0),
                "darkColor", list(0.0, 0.0, 0.0)))))));
        configuration.put("sticker", map("categories", list(map("identifier", "my_stickers",
            "items", list(map("identifier", "my_sticker", "stickerURI", "file:///stickers/star.png"))))));
        // readFrom must still succeed with this key present, or the test ends before any
        // assertion.
        configuration.put("unknown", "is logged and skipped");

        SettingsList settingsList = new SettingsList();
        // readFrom parses the whole map first; applyOn then writes the result into the list, where
        // each model is looked up by its class.
        ConfigLoader.INSTANCE.readFrom(configuration).applyOn(settingsList);

        PhotoEditorSaveSettings save = settingsList.getSettingsModel(PhotoEditorSaveSettings.class);
        assertEquals(90, save.getJpegQuality());
        assertEquals(ExportFormat.IMAGE_PNG, save.getExportFormat());

        UiConfigMainMenu mainMenu = settingsList.getSettingsModel(UiConfigMainMenu.class);
        // Tool names come back as item ids with an imgly_tool_ prefix; brush was not named under
        // tools, so it must be missing.
        assertNotNull(mainMenu.getToolList().findItemById("imgly_tool_filter"));
        assertNotNull(mainMenu.getToolList().findItemById("imgly_tool_text"));
        assertNull(mainMenu.getToolList().findItemById("imgly_tool_brush"));

        AssetConfig assets = settingsList.getAssetConfig();
        Filter filter = assets.findAsset(Filter.class, "my_duotone");
        // An item with lightColor and darkColor must be read as a duotone filter.
        assertTrue(filter instanceof DuotoneFilter);
        // Each 1.0 channel becomes 255, giving 0xffffffff, which is opaque white as an ARGB int.
        assertEquals(0xffffffff, ((DuotoneFilter) filter).getLightColor());
        assertNotNull(assets.findAsset(StickerAsset.class, "my_sticker"));
    }

    @Test
    public void valuesOfTheWrongTypeOrOutOfRangeAreRejectedOrSkipped() throws Exception {
        // Numbers are checked: out of the setter's range, not a number, or losing precision.
        assertThrows(IllegalArgumentException.class, () -> ConfigLoader.INSTANCE.readFrom(exportImage(1.5)));
        assertThrows(IllegalArgumentException.class, () -> ConfigLoader.INSTANCE.readFrom(exportImage("high")));
        assertThrows(IllegalArgumentException.class, () -> ConfigLoader.INSTANCE.readFrom(map("filter",
            map("categories", list(map("identifier", "c", "items", list(map("horizontalTileCount", 2.5))))))));
        // An unknown enum value fails; a part given as a plain value is logged and left unset.
        assertThrows(IllegalArgumentException.class, () -> ConfigLoader.INSTANCE.readFrom(map("tools", list("teleport"))));
        assertNull(ConfigLoader.INSTANCE.readFrom(map("export", "png")).getExport());
    }
}
