/*
 * Draws one border image into a strip, either stretched once or repeated as scaled tiles. Single
 * pixels are trimmed from some tiles so they fill the strip exactly. The reported image size lets
 * layouts size caps.
 */
package app.frame.border;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import size.ImageSize;
import ly.img.android.pesdk.backend.decoder.ImageSource;

public class TiledImagePart implements Parcelable {

  /**
   * Reused by every drawTiled call as the moving tile rectangle, and written to the Parcel.
   */
  private RectF tileRect = new RectF();
  private ImageSource imageSource;

  public TiledImagePart(ImageSource source) {
    imageSource = source;
  }

  private Bitmap createScaledBitmap(float width, float height, boolean allowPreview) {
    return createBitmap(Math.round(width), Math.round(height), allowPreview);
  }

  private Bitmap createBitmap(int width, int height, boolean allowPreview) {
    return imageSource.getBitmap(width, height, allowPreview);
  }

  /**
   * Caps are always stretched into their rect.
   */
  public void drawImage(final Canvas canvas, RectF renderRect, RectF rectToDraw, Paint paint) {
    drawTiled(canvas, renderRect, TileMode.Stretch, false, rectToDraw, paint);
  }

  public void drawTiled(final Canvas canvas, RectF renderRect, TileMode tileMode, boolean isHorizontalOriented, RectF rectToDraw, Paint paint) {
    // Skips strips outside rectToDraw.
    if (!RectF.intersects(renderRect, rectToDraw)) {
      return;
    }

    // Stretch draws one bitmap sized to renderRect, with preview decoding allowed.
    if (tileMode == TileMode.Stretch) {
      canvas.drawBitmap(createScaledBitmap(renderRect.width(), renderRect.height(), true), null, renderRect, paint);
    } else {
      ImageSize size = getImageSize();

      float scaleToScreen;
      int count;
      float drawTileWidth;
      float drawTileHeight;
      int rectSize;

      // Tiles are scaled so the cross dimension fills the strip. count is how many fit along it,
      // at least 1; rectSize is the overflow of count equal tiles. For example, width 101, height
      // 20 and image 30×20 give scale 1, count 4, tile width 26 and overflow 104 − 101 = 3.
      if (isHorizontalOriented) {
        scaleToScreen = renderRect.height() / size.height;
        count = Math.max(1, (int) Math.ceil(renderRect.width() / (size.width * scaleToScreen)));

        drawTileWidth = (int) Math.ceil(renderRect.width() / (float) count);
        drawTileHeight = (int) Math.ceil((size.height * scaleToScreen));
        rectSize = (int) (count * drawTileWidth) - (int) renderRect.width();
      } else {
        scaleToScreen = renderRect.width() / size.width;
        count = Math.max(1, (int) Math.ceil(renderRect.height() / (size.height * scaleToScreen)));

        drawTileWidth = (int) Math.ceil((size.width * scaleToScreen));
        drawTileHeight = (int) Math.ceil(renderRect.height() / (float) count);
        rectSize = (int) (count * drawTileHeight) - (int) renderRect.height();
      }


      // One bitmap, decoded without preview, serves every tile and is recycled after the loop.
      Bitmap bitmap = createScaledBitmap(drawTileWidth, drawTileHeight, false);

      tileRect.set(
        renderRect.left,
        renderRect.top,
        renderRect.left + drawTileWidth,
        renderRect.top + drawTileHeight
      );

      // The layer bounds tile drawing to renderRect.
      canvas.saveLayer(renderRect, null, Canvas.ALL_SAVE_FLAG);
      // spread the overflow pixels over the tiles by shrinking every n-th tile by one pixel
      int frequencyDivide = count / Math.max(1, rectSize > count / 2F ? count - rectSize : rectSize);
      // With no overflow no tile shrinks, and the modulo below is never evaluated.
      boolean atLeastOne = rectSize != 0;


      // Runs until the next tile starts past the strip's end; i counts tiles from 1.
      for (int i = 1; tileRect.left < renderRect.right
        && tileRect.top < renderRect.bottom; ++i) {


        // When overflow exceeds half the count, every tile but each frequencyDivide-th one
        // shrinks; otherwise only each frequencyDivide-th one does. With count 4 and overflow 3,
        // frequencyDivide is 4 and tiles 1–3 shrink: 25 + 25 + 25 + 26 = 101. With overflow 1,
        // only tile 4 shrinks.
        boolean isStretchedRow = atLeastOne
          && (rectSize > count / 2)
          == (i % frequencyDivide != 0);


        if (isStretchedRow) {
          if (isHorizontalOriented) {
            tileRect.right -= 1;
          } else {
            tileRect.bottom -= 1;
          }
        }

        // Tiles outside rectToDraw are skipped but still advance the position.
        if (RectF.intersects(tileRect, rectToDraw)) {
          canvas.drawBitmap(
            bitmap,
            null,
            tileRect,
            paint);
        }

        // The next tile starts where the shrunken or full tile ended.
        if (isHorizontalOriented) {
          tileRect.right = (tileRect.left = tileRect.right) + drawTileWidth;
        } else {
          tileRect.bottom = (tileRect.top = tileRect.bottom) + drawTileHeight;
        }
      }
      bitmap.recycle();
      canvas.restore();
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Layouts use this size to scale caps and centers to the strip thickness.
   */
  public ImageSize getImageSize() {
    return imageSource.getSize();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order must match the Parcel constructor: tileRect, then imageSource.
    dest.writeParcelable(this.tileRect, flags);
    dest.writeParcelable(this.imageSource, flags);
  }

  protected TiledImagePart(Parcel in) {
    this.tileRect = in.readParcelable(RectF.class.getClassLoader());
    this.imageSource = in.readParcelable(ImageSource.class.getClassLoader());
  }

  public static final Parcelable.Creator<TiledImagePart> CREATOR = new Parcelable.Creator<TiledImagePart>() {
    @Override
    public TiledImagePart createFromParcel(Parcel source) {
      return new TiledImagePart(source);
    }

    @Override
    public TiledImagePart[] newArray(int size) {
      return new TiledImagePart[size];
    }
  };
}
