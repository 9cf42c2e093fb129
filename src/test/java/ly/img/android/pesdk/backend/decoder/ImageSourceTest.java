/*
 * Exercises ImageSource on file URIs, content URIs and drawable resources. It checks format
 * detection, EXIF rotation, reported size, sampled decoding, GIF animation, and the empty result
 * for unreadable input. The images from write have a red left half and a blue right half, so
 * probing pixels with isRed shows whether decoding kept the image upright.
 */
package ly.img.android.pesdk.backend.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import size.ImageSize;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSourceTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** A 400x200 image, left half red, right half blue. */
  private File write(String name, Bitmap.CompressFormat format) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.BLUE);
    Paint red = new Paint();
    red.setColor(Color.RED);
    new Canvas(bitmap).drawRect(0, 0, 200, 200, red);
    File file = folder.newFile(name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      // The quality of 95 only affects JPEG; PNG is lossless and ignores it.
      bitmap.compress(format, 95, out);
    }
    return file;
  }

  /**
   * Thresholds are used instead of exact colours so that JPEG compression artefacts still count as
   * red: the red channel above 200 and the blue channel below 60.
   */
  private static boolean isRed(int color) {
    return Color.red(color) > 200 && Color.blue(color) < 60;
  }

  @Test
  public void readsSizeRotationAndDecodesSampledUpright() throws Exception {
    File jpeg = write("photo.jpg", Bitmap.CompressFormat.JPEG);
    ExifInterface exif = new ExifInterface(jpeg.getPath());
    // Only the EXIF tag changes, not the pixels, so the source reports a 90 degree rotation and
    // the swapped size 200x400.
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
    exif.saveAttributes();

    ImageSource photo = ImageSource.create(Uri.fromFile(jpeg));
    assertEquals(ImageFileFormat.JPEG, photo.getImageFormat());
    assertEquals(90, photo.getRotation());
    assertEquals(new ImageSize(200, 400), photo.getSize());
    // Fitting 200x400 into 100x100 samples by 4; the raw 100x50 turns upright to 50x100, the
    // red left half on top.
    Bitmap bitmap = photo.getBitmap(100, 100, true);
    assertEquals(50, bitmap.getWidth());
    assertEquals(100, bitmap.getHeight());
    assertTrue(isRed(bitmap.getPixel(25, 10)));
    assertFalse(isRed(bitmap.getPixel(25, 90)));

    byte[] png = Files.readAllBytes(write("image.png", Bitmap.CompressFormat.PNG).toPath());
    Uri content = Uri.parse("content://media.test/images/1");
    // The supplier builds a fresh stream on every call because the source may open the content URI
    // more than once, for example once to probe it and again to decode it.
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
        .registerInputStreamSupplier(content, () -> new ByteArrayInputStream(png));
    ImageSource shared = ImageSource.create(content);
    assertTrue(shared.isSupportedImage());
    assertEquals(ImageFileFormat.PNG, shared.getImageFormat());
    assertEquals(0, shared.getRotation());
    assertEquals(new ImageSize(400, 200), shared.getSize());
    // With no rotation, fitting 400x200 into 200x200 halves it to 200x100, and x=10 lies inside
    // the red left half.
    Bitmap sampled = shared.getBitmap(200, 200, true);
    assertEquals(200, sampled.getWidth());
    assertEquals(100, sampled.getHeight());
    assertTrue(isRed(sampled.getPixel(10, 50)));

    // A drawable resource is expected to be a static 64x32 image, and getBitmap with no arguments
    // returns it at that full size.
    ImageSource resource = ImageSource.create(com.ralnoto.veve.R.drawable.imgly_broken_or_missing_file);
    assertEquals(new ImageSize(64, 32), resource.getSize());
    assertTrue(resource.isStaticImage());
    Bitmap icon = resource.getBitmap();
    assertEquals(64, icon.getWidth());
    assertEquals(32, icon.getHeight());
  }

  @Test
  public void gifIsAnimated() throws Exception {
    File gif = folder.newFile("one.gif");
    // Written byte by byte, this file is expected to be detected as a 1x1 GIF that counts as
    // animated.
    Files.write(gif.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
        (byte) 0xFF, 0, 0, 0, 0, 0, '!', (byte) 0xF9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0,
        2, 2, 'D', 1, 0, ';'});
    ImageSource source = ImageSource.create(Uri.fromFile(gif));
    assertEquals(ImageFileFormat.GIF, source.getImageFormat());
    assertFalse(source.isStaticImage());
    assertEquals(new ImageSize(1, 1), source.getSize());
    // GIFs come back as a GifDrawable from the android-gif-drawable library rather than a plain
    // bitmap drawable.
    assertTrue(source.getDrawable() instanceof pl.droidsonroids.gif.GifDrawable);
  }

  @Test
  public void unreadableSourcesGiveNoImage() throws Exception {
    File garbage = folder.newFile("broken.jpg");
    // These are arbitrary bytes under a .jpg name, so the extension alone must not make the file
    // count as supported.
    Files.write(garbage.toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13});
    // A missing file and an undecodable one must both give UNSUPPORTED, ImageSize.ZERO and a null
    // bitmap, with no exception.
    for (File file : new File[]{new File(folder.getRoot(), "missing.png"), garbage}) {
      ImageSource source = ImageSource.create(Uri.fromFile(file));
      assertFalse(source.isSupportedImage());
      assertEquals(ImageFileFormat.UNSUPPORTED, source.getImageFormat());
      assertEquals(ImageSize.ZERO, source.getSize());
      assertNull(source.getBitmap(100, 100, true));
    }
  }
}
