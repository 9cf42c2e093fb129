package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import app.geometry.MultiRect;

import state.DrawableState;

public abstract class RasterDecoder extends Decoder {
  /**
   * A decoder that loads a Raster image resource by the resource id.
   * <br>
   * Use this constructor only if the bitmap resource should be loaded into memory.
   *
   * @param resources  The resource bundle where the bitmap decoder resource id points to.
   * @param resourceId The resource id that points to the bitmap to load into memory
   */
  public RasterDecoder(Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  /**
   * A decoder that loads an image resource by its Uri.
   * <br>
   * Use this constructor only if the bitmap resource should be loaded into memory.
   *
   * @param resources The resource bundle where the bitmap decoder resource id points to.
   * @param uri       The Uri that points to the bitmap to load into memory
   */
  public RasterDecoder(Resources resources, Uri uri) {
    super(resources, uri);
  }

  public RasterDecoder() {
    super();
  }

  /**
   * Floors the exact sample to a whole number of at least 1, then caps it at an eighth of the
   * target size. Example: exact 4.7 with a 24 px wide target gives 4, capped to 3. A target under
   * 8 px makes the result 0.
   */
  private int calculateSampleSize(float toWidth, float toHeight, boolean maxMode) {
    double heightSampling = calculateExactSample(toWidth, toHeight, maxMode);
    heightSampling = Math.max(1.0, Math.floor(heightSampling));
    heightSampling = Math.min((int) (toWidth / 8), heightSampling);
    heightSampling = Math.min((int) (toHeight / 8), heightSampling);
    return (int) heightSampling;
  }

  /**
   * Moves targetRect into source-relative coordinates, then scales it to full image pixels by the
   * exact sample.
   */
  protected MultiRect calculateImageSlice(RectF sourceRect, RectF targetRect) {
    float sampling = calculateExactSample(sourceRect.width(), sourceRect.height(), true);
    MultiRect slice = MultiRect.obtainFromRectF(targetRect);
    slice.offset(-sourceRect.left, -sourceRect.top);
    slice.scale(sampling);
    return slice;
  }

  @Override
  public Bitmap getBitmap(RectF sourceRect, RectF targetRect) {
    MultiRect slice = calculateImageSlice(sourceRect, targetRect);
    int inSampleDivider = calculateSampleSize(sourceRect.width(), sourceRect.height(), true);
    Bitmap bitmap = decodeAsBitmap(slice, inSampleDivider);
    slice.recycle();
    return bitmap;
  }

  public abstract Bitmap decodeAsBitmap(MultiRect sourceRect, int sampleSize);

  @Override
  public Bitmap getBitmap(int width, int height, boolean maxMode, DrawableState state) {
    // A null slice decodes the whole image.
    return decodeAsBitmap(null, calculateSampleSize(width, height, maxMode));
  }

  @Override
  public Bitmap getBitmap(MultiRect slice, int inSampleDivider) {
    return decodeAsBitmap(slice, inSampleDivider);
  }

  @Override
  public boolean isVector() {
    return false;
  }
}
