/*
 * Lays out a border whose horizontal strips span the full frame width and whose vertical columns
 * fit between them. Cap sizes keep each image's aspect ratio at the strip thickness.
 */
package app.frame.border;

public class HorizontalBorderLayout extends BorderLayout {

  private BorderStyle style;

  public HorizontalBorderLayout(BorderStyle style) {
    this.style = style;
  }

  /**
   * Caps are scaled so their height equals thickness: a 30×60 cap with thickness 40 gets floor(30
   * × 40 / 60) = 20. The center fills the width between the caps, or the whole width from x = 0
   * when either cap is missing.
   */
  private EdgeRects computeHorizontalRects(BorderPart part, float y1) {
    EdgeRects r = new EdgeRects();

    int startWidth = 0;
    int endWidth = 0;
    float centerWithMinusCorners = bounds.width();

    if (part != null && part.firstImage != null && part.lastImage != null) {
      startWidth = (int) Math.floor(part.firstImage.getImageSize().width * thickness / part.firstImage.getImageSize().height);
      endWidth = (int) Math.floor(part.lastImage.getImageSize().width * thickness / part.lastImage.getImageSize().height);
      centerWithMinusCorners = bounds.width() - startWidth - endWidth;

      r.startRect = makeRect(0, y1, startWidth, thickness);
      r.endRect = makeRect(bounds.width() - endWidth, y1, endWidth, thickness);
    }

    r.centerRect = makeRect(startWidth, y1, centerWithMinusCorners, thickness);

    return r;
  }

  /**
   * The column starts below the strip from getRightRect and stops above the one from getLeftRect.
   * Caps use the scale that maps the center width to thickness. For example, bounds 400×300,
   * thickness 20 and center width 10 give scale 2; 15-high caps become 30, so the start cap spans
   * 20–50, the center 50–250 and the end cap 250–280.
   */
  private EdgeRects computeVerticalRects(BorderPart part, float x) {

    EdgeRects right = getRightRect();
    EdgeRects left = getLeftRect();

    float top = 0.0f;
    float height = 0.0f;

    EdgeRects r = new EdgeRects();
    // Without a center image all three rects stay empty, caps included.
    if (part != null && part.centerImage != null) {

      height = bounds.height() - right.centerRect.height() - left.centerRect.height();

      float widthOfPattern = part.centerImage.getImageSize().width;
      float scaleToFit = thickness / widthOfPattern;
      top = right.centerRect.height();

      if (part.firstImage != null && part.lastImage != null) {
        int startHeight = (int) Math.floor(part.firstImage.getImageSize().height * scaleToFit);
        int endHeight = (int) Math.floor(part.lastImage.getImageSize().height * scaleToFit);

        height = height - startHeight - endHeight;
        top = top + startHeight;
        r.startRect = makeRect(x, thickness, thickness, startHeight);
        r.endRect = makeRect(x, bounds.height() - thickness - endHeight, thickness, endHeight);
      }
      r.centerRect = makeRect(x, top, thickness, height);
    }
    return r;
  }

  @Override
  public EdgeRects createLeftRect() {
    // The strip along the bottom edge.
    return computeHorizontalRects(style.bottomPart, bounds.height() - thickness);
  }

  @Override
  public EdgeRects createBottomRect() {
    // The column along the left edge.
    return computeVerticalRects(style.topPart, 0);
  }

  @Override
  public EdgeRects createTopRect() {
    // The column along the right edge.
    return computeVerticalRects(style.rightPart, bounds.width() - thickness);
  }

  @Override
  public EdgeRects createRightRect() {
    // The strip along the top edge.
    return computeHorizontalRects(style.leftPart, 0);
  }
}
