/*
 * Shared one-pixel bitmaps plus small helpers: a grey placeholder, a resource's entry name, and
 * decoding in two passes. The first pass, with inJustDecodeBounds, reads only the size, and the
 * second decodes, optionally sampled down.
 */
package ly.img.android.pesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import license.AppContext;

/** Shared bitmaps and plain decoding helpers. */
public final class ImageUtils {
  /** The result of a crop that leaves nothing: one transparent pixel. */
  public static final Bitmap EMPTY_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
  /** A one-pixel transparent bitmap that textures show while they have no content. */
  public static final Bitmap NOTHING_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

  private ImageUtils() {}

  /** A new one-pixel transparent bitmap. */
  public static Bitmap createEmptyBitmap() {
    // Each call makes a new bitmap, unlike the two shared constants, so the caller may change or
    // recycle it.
    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
  }

  /** The entry name of a resource, e.g. "my_video" for R.raw.my_video. */
  public static String getResourceName(int resourceId) {
    // Uses the application-wide resources, not a passed Context; an unknown id makes
    // getResourceEntryName throw Resources.NotFoundException.
    return AppContext.getResources().getResourceEntryName(resourceId);
  }

  /** A small grey bitmap shown where an image can't be read. */
  public static Bitmap getPlaceholderBitmap() {
    Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.GRAY);
    return bitmap;
  }

  /** The width and height of a bitmap resource, read without decoding its pixels. */
  public static int[] getImageSize(Context context, int resourceId) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    // With inJustDecodeBounds the decode returns no bitmap and only fills outWidth and outHeight.
    return new int[]{options.outWidth, options.outHeight};
  }

  public static Bitmap decodeBitmap(Context context, int resourceId) {
    return BitmapFactory.decodeResource(context.getResources(), resourceId);
  }

  /**
   * Decodes the file at path sampled down towards size: in minMode the shorter side stays at
   * least size, otherwise the longer side.
   */
  public static Bitmap decodeBitmap(String path, int size, boolean minMode) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    int side = minMode ? Math.min(options.outWidth, options.outHeight) : Math.max(options.outWidth, options.outHeight);
    options.inJustDecodeBounds = false;
    // Picks the largest power of two not above side / size. A 4000x3000 file with size 1000 in
    // minMode has side 3000, ratio 3 and sample 2, so it decodes to 2000x1500; otherwise the ratio
    // is 4 and it gives 1000x750. Ratios below 1 and a size of 0 fall back to 1.
    options.inSampleSize = Math.max(1, Integer.highestOneBit(Math.max(1, side / Math.max(1, size))));
    return BitmapFactory.decodeFile(path, options);
  }
}
