/*
 * Checks pooled rects and transforms against worked numbers: fitting and filling, scaling, pool
 * reuse, rotation and its inverse, and conversion between screen and relative rects.
 */
package app.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The geometry the crop tool rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GeometryTest {

  /**
   * Compares with a tolerance of 1e-3 to allow for float rounding.
   */
  private static void assertRect(float l, float t, float r, float b, RectF rect) {
    assertArrayEquals(new float[]{l, t, r, b},
        new float[]{rect.left, rect.top, rect.right, rect.bottom}, 1e-3f);
  }

  @Test
  public void multiRectFitsFillsAndScales() {
    MultiRect fit = MultiRect.fitInto(200, 100, 100, 100);
    // Fitting 200 by 100 into 100 by 100 scales by 0.5 to 100 by 50, centred at top 25. Filling
    // scales by 1 and centres the 200 width at left -50.
    assertRect(0, 25, 100, 75, fit);
    MultiRect fill = MultiRect.fitIntoAligned(MultiRect.obtain(), 200, 100, 100, 100, false);
    assertRect(-50, 0, 150, 100, fill);
    fit.scale(2);
    assertRect(0, 50, 200, 150, fit);
    fit.scaleAroundCenter(0.5f, 0.5f);
    // scale doubles every coordinate. Halving around the centre 100, 100 leaves 100 by 50, so 50,
    // 75, 150, 125.
    assertRect(50, 75, 150, 125, fit);

    // A recycled rect comes back from the pool, reset.
    fit.recycle();
    MultiRect again = MultiRect.obtain();
    assertSame(fit, again);
    assertRect(0, 0, 0, 0, again);
    // Twice recycled stays once in the pool.
    again.recycle();
    again.recycle();
    assertSame(again, MultiRect.obtain());
    assertNotSame(again, MultiRect.obtain());
  }

  @Test
  public void transformationMapsPointsAndRects() {
    Transformation t = Transformation.obtain();
    t.setRotate(90);
    t.postTranslate(100, 0);
    float[] point = {10, 0};
    t.mapPoints(point);
    // Rotating 90 degrees turns 10, 0 into 0, 10, and the translation adds 100 to x.
    assertArrayEquals(new float[]{100, 10}, point, 1e-3f);
    assertEquals(90f, t.getRotation(), 1e-3f);

    RectF rect = new RectF(0, 0, 40, 20);
    t.transformRect(rect, true);
    // The corners rotate to x from -20 to 0 and y from 0 to 40, then shift by 100 in x.
    assertRect(80, 0, 100, 40, rect);

    Transformation inverse = t.inverted();
    inverse.mapPoints(point);
    assertArrayEquals(new float[]{10, 0}, point, 1e-3f);

    PoolKey key = PoolKey.obtain();
    Transformation keyed = Transformation.obtainWithKey(key);
    key.recycle();
    // Recycling the key hands the transformation it keyed back to the pool.
    assertSame(keyed, Transformation.obtain());

    // Axes a little either side of 0 degrees are not a mirror.
    Transformation skewed = Transformation.obtain();
    skewed.setSkew(0.01f, 0f);
    assertFalse(skewed.isFlipped());
  }

  @Test
  public void relativeRectConvertsBetweenScreenAndRelative() {
    RelativeRect fit = RelativeRect.fitRect(200, 100, 100, 100);
    assertEquals(0.25, fit.top, 1e-9);
    assertEquals(0.75, fit.bottom, 1e-9);

    RelativeRect rel = new RelativeRect();
    rel.setFromScreen(new Rect(100, 100, 300, 200), 150, 125, 250, 175);
    // In the 200 by 100 screen rect at 100, 100, x 150 lies (150 - 100) / 200 = 0.25 across and y
    // 125 lies (125 - 100) / 100 = 0.25 down.
    assertEquals(0.25, rel.left, 1e-9);
    assertEquals(0.25, rel.top, 1e-9);
    assertEquals(0.75, rel.right, 1e-9);
    assertEquals(0.75, rel.bottom, 1e-9);
    assertRect(50, 25, 150, 75, rel.toRectF(0, 0, 200, 100));
    assertRect(150, 125, 250, 175, rel.toRectFit(new Rect(100, 100, 300, 200)));
  }
}
