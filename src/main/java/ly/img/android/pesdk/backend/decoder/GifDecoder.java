package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Keep;

import license.AppContext;

import size.ImageSize;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.decoder.system.NativeSupportedDecoder;

import ly.img.android.pesdk.utils.ImageUtils;

import pl.droidsonroids.gif.GifDrawable;

@Keep
public class GifDecoder extends NativeSupportedDecoder {
  public static final int TYPE = 0;
  /**
   * A fair lock, so concurrent callers build GifDrawables one at a time, in arrival order.
   */
  private static Lock lock = new ReentrantLock(true);
  private static float density = AppContext.getResources().getDisplayMetrics().density;
  /**
   * The pixel-count limit for keeping a drawable is 16384 * density². At density 2 this is 65536,
   * for example a 256x256 gif.
   */
  private static int maxCacheSize = (int) Math.ceil(16 * 1024f * density * density);
  private Drawable drawable;

  /**
   * A decoder that loads a gif resource by its resource id.
   * <br>
   * Use this constructor only if the bitmap resource should be loaded into memory.
   *
   * @param resources  The resource bundle where the gif resource id points to.
   * @param resourceId The resource id that points to the gif to load into memory
   */
  @Keep
  public GifDecoder(Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  /**
   * A decoder that loads an image resource by its Uri.
   * <br>
   * Use this constructor only if the bitmap resource should be loaded into memory.
   *
   * @param resources The resource bundle where the gif resource id points to.
   * @param uri       The Uri that points to the gif to load into memory
   */
  @Keep
  public GifDecoder(Resources resources, Uri uri) {
    super(resources, uri);
  }

  @Override
  public void fixExifRotation() {
    // dismiss any fixing
  }

  @Override
  public Drawable getDrawable() {
    // The cached drawable is returned without taking the lock.
    if (drawable != null) {
      return drawable;
    } else {
      lock.lock();
      try {
        ImageSize size = getSize();
        Drawable drawableCallback;
        try {
          drawableCallback = new GifDrawable(new BufferedInputStream(getInputStream()));
        } catch (IOException e) {
          // Unreadable data yields a placeholder bitmap instead of an exception.
          Bitmap bitmap = ImageUtils.getPlaceholderBitmap();
          drawableCallback = new BitmapDrawable(getResources(), bitmap);
        }

        // Only small gifs are kept. Larger ones get a new drawable on every call.
        if (size.width * size.height <= maxCacheSize) {
          drawable = drawableCallback;
        }
        return drawableCallback;
      } finally {
        lock.unlock();
      }
    }
  }

  @Override
  public int getRotation() {
    return 0;
  }
}
