/*
 * Draws a whole frame asset as one bitmap into the visible rectangle; an animated asset gets its
 * preview image merged on top.
 */
package app.frame.border;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import asset.FrameAsset;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.BitmapMerge;
import ly.img.android.pesdk.utils.SharedBitmaps;

public class PartDrawer {

  private FrameAsset layer;

  public PartDrawer(FrameAsset layer) {
    this.layer = layer;
  }

  /**
   * Decodes the frame source for imageSize and visibleRect; for animated assets the preview source
   * is decoded the same way and merged as an overlay. Falls back to SharedBitmaps.empty when the
   * asset is empty or decoding yields null, so callers never get null.
   */
  public static Bitmap loadBitmap(FrameAsset frameAsset, Rect imageSize, RectF visibleRect) {
    ImageSource frameSource = frameAsset.getFrameSource();
    ImageSource previewSource = frameAsset.getPreviewSource();

    Bitmap bitmap = null;

    if (!frameAsset.isEmpty()) {
      bitmap = frameSource.getBitmap(new RectF(imageSize), visibleRect);

      if (frameAsset.getAnimated() && bitmap != null) {
        Bitmap previewBitmap = previewSource.getBitmap(new RectF(imageSize), visibleRect);
        if (previewBitmap != null) {
          bitmap = BitmapMerge.withOverlay(bitmap, previewBitmap);
        }
      }
    }

    if (bitmap == null) {
      bitmap = SharedBitmaps.empty;
    }

    return bitmap;
  }

  public void drawLayer(Canvas canvas, Rect frameRect, RectF visibleRect, float baseScale, Paint paint) {

    // Default paint: no antialiasing but bitmap filtering, since the bitmap is scaled into
    // visibleRect.
    if (paint == null) {
      paint = new Paint();
      paint.setAntiAlias(false);
      paint.setFilterBitmap(true);
    }

    canvas.save();
    canvas.translate(frameRect.left, frameRect.top);

    // only draw when the frame intersects the visible area
    if (!RectF.intersects(new RectF(frameRect), visibleRect)) {
      canvas.restore();
      return;
    }

    // Undoing the translation returns to the caller's coordinates, so visibleRect is used as
    // given; both exits restore the outer save.
    canvas.save();
    canvas.translate(-frameRect.left, -frameRect.top);
    canvas.drawBitmap(
      loadBitmap(layer, frameRect, visibleRect),
      null,
      visibleRect,
      paint);
    canvas.restore();

    canvas.restore();
  }
}
