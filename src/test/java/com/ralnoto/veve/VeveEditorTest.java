/*
 * Opens the editor module on a 64x48 PNG through EditorDriver and checks what the promise settles
 * with. That is the exported file in the configured format or the source's, null on cancel, and a
 * serialization that reads back into the chosen save settings.
 */
package com.ralnoto.veve;

import static com.ralnoto.veve.EditorDriver.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.facebook.react.bridge.Promise;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import constant.ExportFormat;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VeveEditorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final EditorDriver driver = new EditorDriver(folder);

  private Promise openEditor(Map<String, Object> configuration) throws Exception {
    return driver.open(driver.image(64, 48), configuration);
  }

  private void finishEditor(Class<? extends View> button) throws Exception {
    driver.start();
    driver.finish(button);
  }

  @SuppressWarnings("unchecked")
  private void exportsIn(String format, String mimeType) throws Exception {
    // The file extension is the MIME subtype, so "image/jpeg" gives out.jpeg.
    File output = new File(folder.getRoot(), "out." + mimeType.substring(mimeType.indexOf('/') + 1));
    // Without a format the image map is empty, which leaves the choice of format to the editor.
    Promise promise = openEditor(map("export", map("filename", Uri.fromFile(output).toString(), "force", true,
      "image", format == null ? map() : map("format", format, "quality", 0.8))));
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
    // Two runs in one test, each opening a new main activity and editor.
    exportsIn("image/jpeg", "image/jpeg");
    exportsIn("image/png", "image/png");
  }

  @Test
  public void withoutAFormatTheExportTakesTheSourcesKind() throws Exception {
    // The source is photo.png, so the export comes out as PNG.
    exportsIn(null, "image/png");
  }

  @Test
  public void canceledEditorResolvesAsCanceled() throws Exception {
    Promise promise = openEditor(map());
    finishEditor(CancelButton.class);
    assertNull(promise.getValue());
    // A cancel resolves the promise with null rather than rejecting it.
    assertEquals("resolved null", promise.toString());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void serializationAskedForComesBackAndReadsBackIntoTheSameSettings() throws Exception {
    // Enabling serialization makes the result carry a serialization uri, which
    // EditorDriver.serialization reads back into a SettingsList.
    Promise promise = openEditor(map("export", map("image", map("format", "image/png", "quality", 0.7),
      "serialization", map("enabled", true))));
    finishEditor(AcceptButton.class);

    PhotoEditorSaveSettings save = EditorDriver.serialization(promise).getSettingsModel(PhotoEditorSaveSettings.class);
    // The configured quality 0.7 is stored as 70 out of 100, and the format as the PNG export
    // format.
    assertEquals(70, save.getJpegQuality());
    assertEquals(ExportFormat.IMAGE_PNG, save.getExportFormat());
  }
}
