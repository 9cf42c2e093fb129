package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Keep;

import size.ImageSize;

import state.DrawableState;

import app.geometry.MultiRect;

/**
 * Decoder that decodes nothing: every bitmap and drawable is null.
 */
@Keep
public class NullDecoder extends Decoder {

  /**
   * A decoder for a resource id.
   *
   * @param resources  The resource bundle where the resource id points to.
   * @param resourceId The resource id
   */
  @Keep
  public NullDecoder(Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  /**
   * A decoder for a Uri.
   *
   * @param resources The resource bundle
   * @param uri       The Uri
   */
  @Keep
  public NullDecoder(Resources resources, Uri uri) {
    super(resources, uri);
  }

  @Override
  public boolean isVector() {
    return false;
  }

  @Override
  public Bitmap getBitmap(RectF sourceRect, RectF targetRect) {
    return null;
  }

  @Override
  public Bitmap getBitmap(MultiRect slice, int inSampleDivider) {
    return null;
  }

  @Override
  public Bitmap getBitmap(int width, int height, boolean maxMode, DrawableState state) {
    return null;
  }

  @Override
  protected ImageSize decodeSize() {
    // A zero size makes calculateExactSample fall back to 1.
    return ImageSize.ZERO;
  }

  @Override
  public Drawable getDrawable() {
    return null;
  }
}
