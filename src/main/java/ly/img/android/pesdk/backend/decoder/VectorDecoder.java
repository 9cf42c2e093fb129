package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import size.ImageSize;

import app.geometry.MultiRect;

import state.DrawableState;

public abstract class VectorDecoder extends Decoder {
  /**
   * A decoder with this base class renders the given source Uri or Resource to a bitmap
   * which has the requested image dimensions.
   * <br>
   * Use this constructor only if the bitmap resource should be loaded into memory.
   *
   * @param resources  The resource bundle where the bitmap decoder resource id points to.
   * @param resourceId The resource id that points to the bitmap to load into memory
   */
  public VectorDecoder(Resources resources, int resourceId) {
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
  public VectorDecoder(Resources resources, Uri uri) {
    super(resources, uri);
  }

  /**
   * Unlike the raster variant, the slice stays in source-rect units, and its bounds are set to the
   * source rect size.
   */
  protected MultiRect calculateImageSlice(RectF sourceRect, RectF targetRect) {
    MultiRect slice = MultiRect.obtainFromRectF(targetRect);
    slice.offset(-sourceRect.left, -sourceRect.top);
    slice.setBoundsRectF(new RectF(0, 0, sourceRect.width(), sourceRect.height()));
    return slice;
  }

  /**
   * Renders the slice at the decoder size divided by inSampleDivider.
   *
   * @param slice           the clip rectangle of the original image.
   * @param inSampleDivider A divisor of the original size.
   * @return A Bitmap clipped with slice and sized by the decoder size / inSampleDivider
   */
  @Override
  public Bitmap getBitmap(MultiRect slice, int inSampleDivider) {
    return getBitmap(slice, inSampleDivider, null);
  }

  @Override
  public boolean isVector() {
    return true;
  }

  public Bitmap getBitmap(MultiRect slice, int inSampleDivider, DrawableState state) {
    ImageSize size = getSize();
    // Example: a 300x200 graphic with divider 4 renders at 75x50. Each side is at least 1 px.
    ImageSize targetSize = new ImageSize(
        Math.max(1, Math.round(size.width / (float) inSampleDivider)),
        Math.max(1, Math.round(size.height / (float) inSampleDivider))
    );

    return decodeAsBitmap(targetSize.width, targetSize.height, slice, state);
  }

  /**
   * Decoding of vector types is generative so every size can be decoded.
   *
   * @param width   the requested width the bitmap may have.
   * @param height  the requested height the bitmap may have.
   * @param maxMode how the requested size is fitted
   * @param state   the state to render with
   * @return A bitmap that fits into the requested size.
   */
  @Override
  public Bitmap getBitmap(int width, int height, boolean maxMode, DrawableState state) {
    // Because vectors are rendered rather than subsampled, the fractional ratio is used as-is.
    // Example: 300x200 fitted to 150x150 in maxMode gives ratio 2, so the render is 150x100.
    float sampleRatio = calculateExactSample(width, height, maxMode);
    ImageSize size = getSize();
    ImageSize targetSize = new ImageSize(
        Math.max(1, Math.round(size.width / sampleRatio)),
        Math.max(1, Math.round(size.height / sampleRatio))
    );
    return decodeAsBitmap(targetSize.width, targetSize.height, null, state);
  }

  @Override
  public Bitmap getBitmap(RectF sourceRect, RectF targetRect) {
    MultiRect slice = calculateImageSlice(sourceRect, targetRect);

    // The output is the source rect size, rounded to whole pixels.
    Bitmap bitmap = decodeAsBitmap(
        Math.round(sourceRect.width()),
        Math.round(sourceRect.height()),
        slice,
        null
    );
    slice.recycle();
    return bitmap;
  }

  /**
   * Return a bitmap in the requested size and scaled after the slice clipRect;
   *
   * @param width     The bitmap output width.
   * @param height    The bitmap output height.
   * @param sliceRect The clip rectangle, may be null.
   * @param sticker   The state to render this bitmap with, may be null.
   * @return The rendered bitmap.
   */
  protected abstract Bitmap decodeAsBitmap(int width, int height, RectF sliceRect, DrawableState sticker);

}
