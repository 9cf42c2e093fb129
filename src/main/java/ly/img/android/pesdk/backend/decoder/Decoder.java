package ly.img.android.pesdk.backend.decoder;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import license.AppContext;

import size.ImageSize;

import app.geometry.MultiRect;

import app.geometry.RectUtils;

import state.DrawableState;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ly.img.android.pesdk.utils.ImageUtils;
import ly.img.android.pesdk.utils.UriUtils;
import ly.img.android.pesdk.utils.ExifUtils;

/**
 * Base for every image source. It resolves a resource id or Uri to a stream, caches the decoded
 * size, and can mirror remote or content sources into a disk cache.
 */
public abstract class Decoder {
  public static boolean ENABLE_HARD_CACHE = false;
  protected final SOURCE sourceType;
  private static CacheFileHandler cacheFileHandler = new CacheFileHandler();
  protected int resourceId = 0;
  private Uri uri = null;
  private Resources resources;
  private ImageSize imageSize = null;
  private boolean useCache;

  /**
   * A decoder that loads a resource image by the resource id.
   * <br>
   * Use this constructor only if the bitmap resource should be loaded into memory.
   *
   * @param resources  The resource bundle where the bitmap decoder resource id points to.
   * @param resourceId The resource id that points to the bitmap to load into memory
   */
  public Decoder(Resources resources, int resourceId) {
    // A resource id of 0 means there is no source at all.
    this.sourceType = resourceId == 0 ? SOURCE.NONE : SOURCE.RESOURCE;
    this.resourceId = resourceId;
    this.resources = resources;
    useCache = false;
  }

  public static synchronized void createCache(final Uri uri) {
    File cacheFile = cacheFileHandler.get(uri.toString());
    if (cacheFile != null) {
      try {
        // An unreadable file marks a cache entry that is still being written. getInputStream waits
        // until the file becomes readable again.
        cacheFile.setReadable(false);

        InputStream inputStream = getUncachedInputStream(uri);
        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(cacheFile));

        // Copies in 16 KiB chunks.
        final int buffer_size = 1024 * 16;
        byte[] bytes = new byte[buffer_size];
        for (int count = inputStream.read(bytes, 0, buffer_size);
             count != -1;
             count = inputStream.read(bytes, 0, buffer_size)) {
          outputStream.write(bytes, 0, count);
        }

        // Close streams
        outputStream.flush();
        outputStream.close();
        inputStream.close();

        cacheFile.setReadable(true);


      } catch (IOException e) {
        e.printStackTrace();
        cacheFile.delete();
      }
    }
  }

  /**
   * slice is in full-resolution coordinates, while bitmap is already downsampled. Example: slice
   * 200..600 with inSampleSize 2 becomes 100..300. If the crop covers the whole bitmap, the same
   * bitmap is returned. Otherwise the crop is clamped to the bitmap, and an empty result gives
   * ImageUtils.EMPTY_BITMAP.
   */
  protected static Bitmap fallbackCrop(Bitmap bitmap, RectF slice, int inSampleSize) {
    if (slice != null && bitmap != null) {
      MultiRect calcRect = MultiRect.obtainFromRectF(slice);
      Rect cropRect = calcRect.divideBy(inSampleSize).getRound();
      calcRect.recycle();
      if (cropRect.left != 0 || cropRect.top != 0 || cropRect.width() != bitmap.getWidth() || cropRect.height() != bitmap.getHeight()) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        if (cropRect.right > sourceWidth) {
          cropRect.right = sourceWidth;
        }
        if (cropRect.bottom > sourceHeight) {
          cropRect.bottom = sourceHeight;
        }
        if (cropRect.left < 0) {
          cropRect.left = 0;
        }
        if (cropRect.top < 0) {
          cropRect.top = 0;
        }
        int x = cropRect.left;
        int y = cropRect.top;
        int width = cropRect.width();
        int height = cropRect.height();

        if (width <= 0 || height <= 0) {
          bitmap = ImageUtils.EMPTY_BITMAP;
        } else {
          bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
        }
      }
      RectUtils.recycle(cropRect);
    }
    return bitmap;
  }

  private static ContentResolver getContentResolver() {
    return AppContext.getContext().getContentResolver();
  }

  public static InputStream getInputStream(Uri uri) throws FileNotFoundException {
    // The disk cache is used only when it is enabled and the uri is not a local resource.
    if (!ENABLE_HARD_CACHE || uri != null && UriUtils.isLocalResource(uri)) {
      return getUncachedInputStream(uri);
    }

    if (uri == null) {
      throw new FileNotFoundException();
    }
    File cacheFile = cacheFileHandler.get(uri.toString());
    if (cacheFile != null) {
      try {
        synchronized (Decoder.class) {
          if (!cacheFile.exists()) {
            createCache(uri);
          }
        }
        // Busy-waits while another caller is still filling the cache file.
        while (cacheFile.exists() && !cacheFile.canRead()) {
          try {
            Thread.sleep(1);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        return new FileInputStream(cacheFile);
      } catch (FileNotFoundException ignore) {
      }
    } else {
      try {
        return getUncachedInputStream(uri);
      } catch (FileNotFoundException ignore) {
        // retried below
      }
    }
    // If the cached read fails, the source is read directly.
    return getUncachedInputStream(uri);
  }

  public static InputStream getUncachedInputStream(Uri uri) throws FileNotFoundException {
    if (uri == null || uri.getScheme() == null) {
      throw new FileNotFoundException();
    }

    // Network schemes are opened as URLs. Any failure falls through to the asset and
    // content-resolver paths.
    if (uri.getScheme().equals("http") || uri.getScheme().equals("https") || uri.getScheme().equals("ftp")) {
      try {
        return new URI(uri.toString()).toURL().openStream();
      } catch (URISyntaxException e) {
        e.printStackTrace();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    String assetFile = UriUtils.getAssetPath(uri);
    if (assetFile != null) {
      try {
        return AppContext.getContext().getAssets().open(assetFile);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Asks MediaStore for the unredacted original where possible. If it is unsupported, the plain
    // uri is used.
    if (ExifUtils.isMediaStoreUri(uri) && ExifUtils.canRequireOriginal()) {
      Uri requireOriginalUri = MediaStore.setRequireOriginal(uri);
      try {
        return getContentResolver().openInputStream(requireOriginalUri);
      } catch (UnsupportedOperationException e) {
        // Fallback if no original image is available
      }
    }

    return getContentResolver().openInputStream(uri);
  }

  public static Uri resourceToUri(Resources resources, int resourceId) {
    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
            resources.getResourcePackageName(resourceId) + '/' +
            resources.getResourceTypeName(resourceId) + '/' +
            resources.getResourceEntryName(resourceId)
    );
  }

  /**
   * A decoder that loads an image resource by its Uri.
   * <br>
   * Use this constructor only if the bitmap resource should be loaded into memory.
   *
   * @param resources The resource bundle where the bitmap decoder resource id points to.
   * @param uri       The Uri that points to the bitmap to load into memory
   */
  public Decoder(Resources resources, Uri uri) {
    this.uri = uri;
    this.resources = resources;
    this.sourceType = SOURCE.URI;
    useCache = ENABLE_HARD_CACHE;
  }

  /**
   * A decoder that had no own resource. So be sure to override some functions to create a basic content.
   */
  public Decoder() {
    this.sourceType = SOURCE.GENERATIVE;
    useCache = false;
  }

  protected abstract ImageSize decodeSize();

  /**
   * @return The bitmap as a drawable.
   * @see Decoder#isStateful()
   */
  public abstract Drawable getDrawable();

  /**
   * @return if decoded the vector graphics type.
   */
  public abstract boolean isVector();

  /**
   * @param sourceRect the section of the source image which should be loaded.
   * @param targetRect the section of the target bitmap in witch the source image will be drawn.
   * @return A bitmap of the requested section.
   */
  public abstract Bitmap getBitmap(RectF sourceRect, RectF targetRect);

  /**
   * @param slice           the clip rectangle of the original image.
   * @param inSampleDivider divisor of the original size
   * @return A bitmap of the slice.
   */
  public abstract Bitmap getBitmap(MultiRect slice, int inSampleDivider);

  /**
   * @param width   the requested width the bitmap may have.
   * @param height  the requested height the bitmap may have.
   * @param maxMode how the requested size is fitted
   * @param state   the state to render with
   * @return A bitmap that fits into the requested size.
   */
  public abstract Bitmap getBitmap(int width, int height, boolean maxMode, DrawableState state);

  protected Resources getResources() {
    return resources;
  }

  /**
   * Returns how many source pixels map to one target pixel. Example: a 4000x3000 image fitted to
   * 1000x1000 gives 4 in maxMode (limited by width) and 3 otherwise (limited by height). A
   * zero-sized image gives 1.
   */
  protected float calculateExactSample(float toWidth, float toHeight, boolean maxMode) {
    ImageSize size = getSize();
    int w = size.width;
    int h = size.height;
    if (w < 1 || h < 1) {
      return 1;
    }
    float reqRatio = toWidth / toHeight;

    float myRatio = w / (float) h;

    float heightSampling;
    if (maxMode && myRatio > reqRatio || !maxMode && myRatio < reqRatio) {
      heightSampling = w / toWidth;
    } else {
      heightSampling = h / toHeight;
    }
    return heightSampling;
  }

  public int getRotation() {
    return 0;
  }

  public void fixExifRotation() {

  }

  /**
   * @return The decoders size in px.
   */
  public final ImageSize getSize() {
    // The size is decoded once and kept until invalidateSize is called.
    if (imageSize == null) {
      return imageSize = decodeSize();
    }
    return imageSize;
  }

  public Uri getUri() {
    if (uri == null) {
      uri = resourceToUri(getResources(), resourceId);
    }
    return uri;
  }

  /**
   * @return an InputStream of the resource.
   */
  public InputStream getInputStream() throws FileNotFoundException {
    return useCache ? getInputStream(getUri()) : getUncachedInputStream(getUri());
  }

  public final void invalidateSize() {
    imageSize = null;
  }

  public boolean isStateful() {
    return false;
  }

  public DrawableState[] getStateList() {
    return null;
  }

  public void recycle() {

  }

  public enum SOURCE {
    GENERATIVE,
    RESOURCE,
    URI,
    NONE
  }

  private static final class CacheFileHandler {
    private File cacheDir;
    private MessageDigest messageDigest;

    private CacheFileHandler() {
      cacheDir = AppContext.getContext().getExternalCacheDir();
      if (cacheDir == null || !cacheDir.exists()) {
        cacheDir = AppContext.getContext().getCacheDir();
      }

      try {
        messageDigest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      }

    }

    /**
     * The file name is the hex MD5 of the uri string, so equal uris share one cache file. Returns
     * null when MD5 is unavailable.
     */
    public synchronized File get(String uri) {
      if (messageDigest != null) {
        messageDigest.update(uri.getBytes());
        String hash = new BigInteger(1, messageDigest.digest()).toString(16);
        return new File(getCacheDir(), hash + ".tmp");
      }
      return null;
    }

    public File getCacheDir() {
      File path = new File(cacheDir, "image_source_cache");
      if (!path.exists()) {
        path.mkdirs();
      }
      return path;
    }
  }
}
