/*
 * Holds the start cap, center and end cap rectangles of one border strip; each is empty until a
 * layout replaces it.
 */
package app.frame.border;

import android.graphics.RectF;

public class EdgeRects {
  RectF startRect = new RectF();
  RectF centerRect = new RectF();
  RectF endRect = new RectF();
}
