/*
 * The EXIF rotation is read once from the stream and cached. decodeSize swaps width and height
 * when the rotation is 90 or 270. decodeAsBitmap decodes the whole file with the sample size and
 * rotates the result by the same angle. It then passes the bitmap and sample size to fallbackCrop
 * to cut out the requested source rect. Every read opens a new stream from getInputStream and
 * closes it afterwards.
 */
package ly.img.android.pesdk.backend.decoder.system;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import app.geometry.MultiRect;
import ly.img.android.pesdk.backend.decoder.RasterDecoder;
import ly.img.android.pesdk.utils.ExifUtils;
import size.ImageSize;

/**
 * Decodes the formats the system's BitmapFactory reads (JPEG, PNG, WEBP, the first frame of a
 * GIF), sampled and turned upright by the EXIF rotation. Sizes are the upright ones.
 */
public class NativeSupportedDecoder extends RasterDecoder {
  /**
   * Null until first read, then the cached angle in degrees.
   */
  private Integer rotation = null;

  public NativeSupportedDecoder(Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  public NativeSupportedDecoder(Resources resources, Uri uri) {
    super(resources, uri);
  }

  @Override
  public int getRotation() {
    if (rotation == null) {
      try (InputStream stream = getInputStream()) {
        rotation = ExifUtils.getRotation(stream);
      } catch (IOException e) {
        // An unreadable stream counts as no rotation; 0 is cached, so the read is not tried again.
        rotation = 0;
      }
    }
    return rotation;
  }

  /** Reads the EXIF rotation now, while the source is readable, so later decodes keep it. */
  @Override
  public void fixExifRotation() {
    getRotation();
  }

  private Bitmap decode(BitmapFactory.Options options) {
    try (InputStream stream = getInputStream()) {
      return BitmapFactory.decodeStream(stream, null, options);
    } catch (IOException e) {
      return null;
    }
  }

  @Override
  protected ImageSize decodeSize() {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    decode(options);
    // BitmapFactory leaves the out sizes at -1 when it can't read the data, so unreadable data
    // reports ZERO.
    if (options.outWidth <= 0 || options.outHeight <= 0) {
      return ImageSize.ZERO;
    }
    // Example: a 4000x3000 photo with rotation 90 reports 3000x4000.
    return getRotation() % 180 == 0
        ? new ImageSize(options.outWidth, options.outHeight)
        : new ImageSize(options.outHeight, options.outWidth);
  }

  @Override
  public Bitmap decodeAsBitmap(MultiRect sourceRect, int sampleSize) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // A sample size of 0 or less becomes 1, which decodes at full size.
    options.inSampleSize = Math.max(1, sampleSize);
    Bitmap bitmap = decode(options);
    if (bitmap == null) {
      return null;
    }
    int rotation = getRotation();
    if (rotation != 0) {
      Matrix matrix = new Matrix();
      matrix.setRotate(rotation);
      // The rotation runs after sampling, so it turns the smaller bitmap; true turns on filtering.
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    return fallbackCrop(bitmap, sourceRect, options.inSampleSize);
  }

  @Override
  public Drawable getDrawable() {
    ImageSize size = getSize();
    // The whole upright image, decoded at its full size.
    return new BitmapDrawable(getResources(), getBitmap(size.width, size.height, true, null));
  }
}
