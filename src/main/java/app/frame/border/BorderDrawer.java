/*
 * Paints a four-sided border around a frame. draw builds a horizontal or vertical BorderLayout
 * from the style and lays it out in frame-local coordinates. It then draws each BorderPart's
 * center tiles and caps into the rectangles that layout returns. Each TiledImagePart skips
 * anything outside renderRect.
 */
package app.frame.border;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.geometry.RectUtils;

public class BorderDrawer {

  private BorderStyle style;
  private BorderLayout layout;

  public BorderDrawer(BorderStyle style) {
    this.style = style;
  }

  /**
   * Pairs style.bottomPart with getLeftRect, which both layouts build as the strip at y = height −
   * thickness, tiled horizontally.
   */
  private void drawBottomEdge(Canvas canvas, RectF renderRect, Paint paint) {
    drawPart(
      canvas,
      layout.getLeftRect(),
      style.bottomPart,
      renderRect,
      Orientation.Horizontal, paint);
  }

  /**
   * Pairs style.topPart with getBottomRect, which both layouts build as the column at x = 0, tiled
   * vertically.
   */
  private void drawTopEdge(final Canvas canvas, RectF renderRect, Paint paint) {
    drawPart(canvas, layout.getBottomRect(), style.topPart, renderRect, Orientation.Vertical, paint);
  }

  /**
   * Skips a null part or strip; the center is drawn first so the start and end caps paint over it.
   */
  synchronized private void drawPart(final Canvas canvas, EdgeRects rects, BorderPart part, RectF renderRect, Orientation orientation, Paint paint) {

    if (part == null || rects == null) {
      return;
    }
    if (part.centerImage != null) {
      part.centerImage.drawTiled(canvas, rects.centerRect, part.tileMode, orientation == Orientation.Horizontal, renderRect, paint);
    }
    if (part.firstImage != null) {
      part.firstImage.drawImage(canvas, rects.startRect, renderRect, paint);
    }
    if (part.lastImage != null) {
      part.lastImage.drawImage(canvas, rects.endRect, renderRect, paint);
    }

  }

  /**
   * style.rightPart goes into getTopRect, the column at x = width − thickness.
   */
  private void drawRightEdge(Canvas canvas, RectF renderRect, Paint paint) {
    drawPart(canvas, layout.getTopRect(), style.rightPart, renderRect, Orientation.Vertical, paint);
  }

  /**
   * style.leftPart goes into getRightRect, the strip at y = 0, tiled horizontally.
   */
  private void drawLeftEdge(Canvas canvas, RectF renderRect, Paint paint) {
    drawPart(canvas, layout.getRightRect(), style.leftPart, renderRect, Orientation.Horizontal, paint);

  }

  public void draw(Canvas canvas, Rect frameRect, RectF renderRect, float scale, Paint paint) {

    // A new layout is made on every call; layoutMode must be non-null, since a switch on null
    // throws.
    switch (style.layoutMode) {
      case HorizontalInside:
        layout = new HorizontalBorderLayout(style);
        break;
      case VerticalInside:
        layout = new VerticalBorderLayout(style);
        break;
    }

    canvas.save();
    canvas.translate(frameRect.left, frameRect.top);

    // render rect relative to the frame origin.
    RectF localRenderRect = new RectF(renderRect);
    localRenderRect.offset(-frameRect.left, -frameRect.top);

    // A pooled copy of frameRect moved to (0, 0) gives the layout just width and height; it is
    // released right after, because layout copies it into its own bounds.
    Rect renderFrame = RectUtils.obtain(frameRect);
    renderFrame.offsetTo(0, 0);
    layout.layout(renderFrame, scale);
    RectUtils.release(renderFrame);

    // Edges drawn later paint over earlier ones where strips meet, so the two modes differ in
    // which edges end up on top.
    if (style.layoutMode == LayoutMode.HorizontalInside) {
      drawRightEdge(canvas, localRenderRect, paint);
      drawTopEdge(canvas, localRenderRect, paint);
      drawLeftEdge(canvas, localRenderRect, paint);
      drawBottomEdge(canvas, localRenderRect, paint);
    } else {
      drawLeftEdge(canvas, localRenderRect, paint);
      drawBottomEdge(canvas, localRenderRect, paint);
      drawRightEdge(canvas, localRenderRect, paint);
      drawTopEdge(canvas, localRenderRect, paint);
    }

    canvas.restore();
  }
}
