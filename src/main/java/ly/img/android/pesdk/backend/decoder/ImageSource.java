/*
 * Works out lazily, and only once, what kind of image a source holds. getImageFormat reads up to
 * 12 leading bytes and has ImageFileFormat name the format; getDecoder then picks a decoder from
 * that. Nearly every getter just forwards to that decoder. Both results are cached under the
 * instance lock until invalidate clears them. Resource ids are resolved with the source's own
 * context, else the shared theme wrapper, else the app resources. A source built from a video and
 * a frame time skips format detection and uses a thumbnail decoder.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

import license.AppContext;
import ly.img.android.pesdk.backend.decoder.system.NativeDrawableDecoder;
import ly.img.android.pesdk.backend.decoder.system.NativeSupportedDecoder;
import size.ImageSize;
import state.DrawableState;

/**
 * The editor's handle on an image: a resource id or a file, content, asset or remote Uri. It
 * picks the decoder for the data's format (an animated drawable for a GIF) and hands out its size, rotation, bitmaps and
 * drawables. Data it can't read gets the NullDecoder: size zero, no bitmap.
 */
public class ImageSource implements Parcelable {
  /**
   * Shared by all sources that have no context of their own.
   */
  private static ContextWrapper contextThemeWrapper = null;

  /**
   * Zero means no resource; the source is then given by its uri or its video.
   */
  private final int resourceId;
  private final Uri uri;
  private Decoder decoder = null;
  private ImageFileFormat imageFormat = null;
  private VideoSource videoSource = null;
  /**
   * Milliseconds, used only together with videoSource.
   */
  private int videoFrameTime = 0;
  private Context context = null;

  protected ImageSource(int resourceId, Uri uri) {
    this.resourceId = resourceId;
    this.uri = uri;
  }

  public static ImageSource create(int resourceId) {
    return new ImageSource(resourceId, null);
  }

  public static ImageSource create(Uri uri) {
    return new ImageSource(0, uri);
  }

  /** A frame of the video at frameTimeInMs; a negative time takes any frame. */
  public static ImageSource create(VideoSource videoSource, int frameTimeInMs) {
    ImageSource source = new ImageSource(0, null);
    source.videoSource = videoSource;
    source.videoFrameTime = frameTimeInMs;
    return source;
  }

  /** The themed context whose resources resolve resource ids (attributes, day/night). */
  public static void setContextThemeWrapper(ContextWrapper wrapper) {
    contextThemeWrapper = wrapper;
  }

  /** The context whose theme resolves this source's resource ids, before the shared one. */
  public synchronized void setContext(Context context) {
    this.context = context;
  }

  private Resources getResources() {
    if (context != null) {
      return context.getResources();
    }
    return contextThemeWrapper != null ? contextThemeWrapper.getResources() : AppContext.getResources();
  }

  /**
   * Counts as a drawable resource when the resolved file path ends in ".xml" (vector, shape,
   * selector). The final true follows resource references to the last value.
   */
  private boolean isDrawableResource() {
    if (resourceId == 0) {
      return false;
    }
    TypedValue value = new TypedValue();
    getResources().getValue(resourceId, value, true);
    return value.string != null && value.string.toString().endsWith(".xml");
  }

  public synchronized ImageFileFormat getImageFormat() {
    if (imageFormat == null) {
      // Set before reading, so a failed or empty read leaves UNSUPPORTED cached and the data is
      // not read again until invalidate.
      imageFormat = ImageFileFormat.UNSUPPORTED;
      if (!isDrawableResource()) {
        // XML drawables are never checked and stay UNSUPPORTED here. getDecoder tests
        // isDrawableResource first, so they still get NativeDrawableDecoder.
        Uri source = resourceId != 0 ? Decoder.resourceToUri(getResources(), resourceId) : uri;
        byte[] head = new byte[12];
        try (InputStream stream = Decoder.getInputStream(source)) {
          // One read may fill fewer than 12 bytes, and the rest of head stays 0. Only a read of at
          // least one byte is checked for its format.
          int read = stream.read(head);
          if (read > 0) {
            imageFormat = ImageFileFormat.of(head);
          }
        } catch (IOException | RuntimeException ignored) {
          // Unreadable data stays UNSUPPORTED.
        }
      }
    }
    return imageFormat;
  }

  protected synchronized Decoder getDecoder() {
    if (decoder == null) {
      // The order matters. A video source has neither a resource id nor a uri, so it is checked
      // first. Drawable resources come next because format detection leaves them UNSUPPORTED,
      // which would otherwise pick NullDecoder.
      if (videoSource != null) {
        decoder = new VideoThumbnailDecoder(AppContext.getContext(), videoSource, videoFrameTime);
      } else if (isDrawableResource()) {
        decoder = new NativeDrawableDecoder(getResources(), resourceId);
      } else if (getImageFormat() == ImageFileFormat.UNSUPPORTED) {
        decoder = resourceId != 0 ? new NullDecoder(getResources(), resourceId) : new NullDecoder(getResources(), uri);
      } else if (getImageFormat() == ImageFileFormat.GIF) {
        decoder = resourceId != 0 ? new GifDecoder(getResources(), resourceId) : new GifDecoder(getResources(), uri);
      } else {
        decoder = resourceId != 0 ? new NativeSupportedDecoder(getResources(), resourceId) : new NativeSupportedDecoder(getResources(), uri);
      }
    }
    return decoder;
  }

  /** Drops the format and decoder read so far: the next use reads the data again. */
  public synchronized void invalidate() {
    // Both are cleared together because the decoder was chosen from the format; the next getter
    // reads the head bytes again.
    imageFormat = null;
    decoder = null;
  }

  /** True when a decoder reads the data: a drawable resource or a known image format. */
  public boolean isSupportedImage() {
    return !(getDecoder() instanceof NullDecoder);
  }

  /** A GIF animates; every other image is static. */
  public boolean isStaticImage() {
    // Video frames and XML drawables have an UNSUPPORTED format here, so they count as static.
    return getImageFormat() != ImageFileFormat.GIF;
  }

  public boolean isStateful() {
    return getDecoder().isStateful();
  }

  public boolean isVector() {
    return getDecoder().isVector();
  }

  /** One image holds one variant; sticker groups count their members instead. */
  public int getVariantCount() {
    return 1;
  }

  public boolean hasResourceId() {
    return resourceId != 0;
  }

  public int getResourceId() {
    return resourceId;
  }

  public Uri getUri() {
    // A source built from a resource id or a video has no uri of its own, so the decoder supplies
    // one.
    return uri != null ? uri : getDecoder().getUri();
  }

  /** The size in pixels, upright after the EXIF rotation; ZERO when unreadable. */
  public ImageSize getSize() {
    return getDecoder().getSize();
  }

  /** The clockwise EXIF rotation in degrees that decoding applies. */
  public int getRotation() {
    return getDecoder().getRotation();
  }

  public void fixExifRotation() {
    getDecoder().fixExifRotation();
  }

  /** The whole image at its own size. */
  public Bitmap getBitmap() {
    ImageSize size = getSize();
    // Asks for exactly the decoder's size; for an unreadable source that size is ZERO.
    return getBitmap(size.width, size.height, true);
  }

  /**
   * A bitmap that fits the requested size, sampled down from the data; maxMode fits the longer
   * side, otherwise the shorter one.
   */
  public Bitmap getBitmap(int width, int height, boolean maxMode) {
    return getBitmap(width, height, maxMode, (DrawableState) null);
  }

  public Bitmap getBitmap(int width, int height, boolean maxMode, int[] drawableState) {
    // The raw state array is wrapped in a DrawableState; null stays null and means no state.
    return getBitmap(width, height, maxMode, drawableState != null ? new DrawableState(drawableState) : null);
  }

  public Bitmap getBitmap(int width, int height, boolean maxMode, DrawableState state) {
    return getDecoder().getBitmap(width, height, maxMode, state);
  }

  /** The whole image drawn in the given drawable state. */
  public Bitmap getBitmap(DrawableState state) {
    ImageSize size = getSize();
    return getBitmap(size.width, size.height, true, state);
  }

  /** The part of the image that targetRect covers when the image fills sourceRect. */
  public Bitmap getBitmap(RectF sourceRect, RectF targetRect) {
    return getDecoder().getBitmap(sourceRect, targetRect);
  }

  /** The undecoded data, e.g. for a GIF texture that plays its frames itself. */
  public InputStream getRawStream() throws IOException {
    return getDecoder().getInputStream();
  }

  public Drawable getDrawable() {
    return getDecoder().getDrawable();
  }

  /** A drawable that shows, for each state of the stateful image, its bitmap at the given size. */
  public Drawable createStateListDrawable(ImageSize size) {
    StateListDrawable result = new StateListDrawable();
    // Call only when isStateful is true, because NativeDrawableDecoder gives no state list
    // otherwise. Entries are added in the decoder's order, and StateListDrawable shows the first
    // entry that matches, so the order decides which bitmap appears.
    for (DrawableState state : getDecoder().getStateList()) {
      result.addState(state.states, new BitmapDrawable(getResources(), getBitmap(size.width, size.height, true, state)));
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ImageSource)) {
      return false;
    }
    ImageSource other = (ImageSource) o;
    // Equality compares id, uri, video and frame time, while hashCode uses only id and uri. Equal
    // sources therefore always hash alike, and every video-frame source hashes to 0.
    return resourceId == other.resourceId && (uri == null ? other.uri == null : uri.equals(other.uri))
        && videoFrameTime == other.videoFrameTime && java.util.Objects.equals(videoSource, other.videoSource);
  }

  @Override
  public int hashCode() {
    return 31 * resourceId + (uri != null ? uri.hashCode() : 0);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order must match createFromParcel: id, uri, video, frame time. The decoder, format and
    // context are not written, so a restored source rebuilds them on first use.
    dest.writeInt(resourceId);
    dest.writeParcelable(uri, flags);
    dest.writeParcelable(videoSource, flags);
    dest.writeInt(videoFrameTime);
  }

  public static final Creator<ImageSource> CREATOR = new Creator<ImageSource>() {
    @Override
    public ImageSource createFromParcel(Parcel in) {
      ImageSource source = new ImageSource(in.readInt(), in.readParcelable(Uri.class.getClassLoader()));
      source.videoSource = in.readParcelable(VideoSource.class.getClassLoader());
      source.videoFrameTime = in.readInt();
      return source;
    }

    @Override
    public ImageSource[] newArray(int size) {
      return new ImageSource[size];
    }
  };
}
