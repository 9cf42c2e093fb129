/*
 * Abstract base for border layouts. layout stores the frame bounds and derives a thickness. Each
 * edge's EdgeRects is built lazily by a subclass create method on first access and cached until
 * the next layout call.
 */
package app.frame.border;

import android.graphics.Rect;
import android.graphics.RectF;

abstract public class BorderLayout {
  private EdgeRects bottomRect;
  private EdgeRects topRect;
  private EdgeRects rightRect;
  private EdgeRects leftRect;

  final protected Rect bounds = new Rect();
  protected float minSize;
  protected float thickness;

  protected static RectF makeRect(float x, float y, float width, float height) {
    return new RectF(x, y, x + width, y + height);
  }

  /**
   * Subclass create methods may call the other getters, so one edge can be built from another
   * edge's cached rectangles.
   */
  public EdgeRects getLeftRect() {
    EdgeRects r = leftRect;
    if (r == null) {
      r = createLeftRect();
    }
    leftRect = r;
    return r;
  }

  public EdgeRects getBottomRect() {
    EdgeRects r = bottomRect;
    if (r == null) {
      r = createBottomRect();
    }
    bottomRect = r;
    return r;
  }

  public EdgeRects getTopRect() {
    EdgeRects r = topRect;
    if (r == null) {
      r = createTopRect();
    }
    topRect = r;
    return r;
  }

  public EdgeRects getRightRect() {
    EdgeRects r = rightRect;
    if (r == null) {
      r = createRightRect();
    }
    rightRect = r;
    return r;
  }

  public abstract EdgeRects createLeftRect();

  public abstract EdgeRects createBottomRect();

  public abstract EdgeRects createTopRect();

  public abstract EdgeRects createRightRect();

  /**
   * thickness = ceil(min(width, height) × baseScale); for example, 1000×800 with 0.05 gives 40.
   * Clearing the caches makes every getter rebuild against the new bounds; getters called before
   * any layout see empty bounds and zero thickness.
   */
  synchronized public void layout(Rect bounds, float baseScale) {
    this.bounds.set(bounds);
    minSize = Math.min(bounds.width(), bounds.height());
    thickness = (float) Math.ceil(minSize * baseScale);

    leftRect = null;
    topRect = null;
    bottomRect = null;
    rightRect = null;
  }
}
