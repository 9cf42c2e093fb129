/*
 * Lays out a border whose vertical columns span the full frame height and whose horizontal strips
 * fit between them, mirroring the horizontal layout.
 */
package app.frame.border;

public class VerticalBorderLayout extends BorderLayout {

  private BorderStyle style;

  public VerticalBorderLayout(BorderStyle style) {
    this.style = style;
  }

  /**
   * The strip starts right of the column from getBottomRect and ends left of the one from
   * getTopRect. For example, width 400, thickness 20 and center height 10 give scale 2; 15-wide
   * caps become 30, so the start cap spans 20–50, the center 50–350 and the end cap 350–380.
   */
  private EdgeRects computeHorizontalEdges(BorderPart part, float y1) {

    EdgeRects r = new EdgeRects();

    float left = 0.0f;
    float width = 0.0f;

    EdgeRects bottom = getBottomRect();
    EdgeRects top = getTopRect();

    // Without a center image all three rects stay empty.
    if (part != null && part.centerImage != null) {

      width = bounds.width() - bottom.centerRect.width() - top.centerRect.width();

      float widthOfPattern = part.centerImage.getImageSize().height;
      // Scale maps the center image's height to thickness, and the same scale sizes both caps.
      float scaleToFit = thickness / widthOfPattern;
      left = bottom.centerRect.width();

      if (part.firstImage != null && part.lastImage != null) {
        int startWidth = (int) Math.floor(part.firstImage.getImageSize().width * scaleToFit);
        int endWidth = (int) Math.floor(part.lastImage.getImageSize().width * scaleToFit);
        width = width - startWidth - endWidth;
        left = left + startWidth;

        r.startRect = makeRect(left - startWidth, y1, startWidth, thickness);
        r.endRect = makeRect(bounds.width() - thickness - endWidth, y1, endWidth, thickness);
      }
      r.centerRect = makeRect(left, y1, width, thickness);
    }
    return r;
  }

  /**
   * Caps are scaled so their width equals thickness: a 60×30 cap with thickness 40 gets floor(30 ×
   * 40 / 60) = 20. The center fills the height between the caps, or the whole height when either
   * cap is missing.
   */
  private EdgeRects computeVerticalEdges(BorderPart part, float x) {
    EdgeRects r = new EdgeRects();
    int startHeight = 0;
    int endHeight = 0;
    float centerWithMinusCorners = bounds.height();

    if (part != null && part.firstImage != null && part.lastImage != null) {
      startHeight = (int) Math.floor(part.firstImage.getImageSize().height * thickness / part.firstImage.getImageSize().width);
      endHeight = (int) Math.floor(part.lastImage.getImageSize().height * thickness / part.lastImage.getImageSize().width);
      centerWithMinusCorners = bounds.height() - startHeight - endHeight;

      r.startRect = makeRect(x, 0, thickness, startHeight);
      r.endRect = makeRect(x, bounds.height() - endHeight, thickness, endHeight);
    }

    r.centerRect = makeRect(x, startHeight, thickness, centerWithMinusCorners);
    return r;
  }


  @Override
  public EdgeRects createLeftRect() {
    // Same edge mapping as the horizontal layout; this is the strip along the bottom edge.
    return computeHorizontalEdges(style.bottomPart, bounds.height() - thickness);
  }

  @Override
  public EdgeRects createBottomRect() {
    return computeVerticalEdges(style.topPart, 0);
  }

  @Override
  public EdgeRects createTopRect() {
    return computeVerticalEdges(style.rightPart, bounds.width() - thickness);
  }

  @Override
  public EdgeRects createRightRect() {
    return computeHorizontalEdges(style.leftPart, 0);
  }
}
