/*
 * Each use calls getDrawable on the resources again, and decodeAsBitmap sets the requested state
 * on that drawable before drawing. decodeSize reports the intrinsic size, clamped to 1 pixel per
 * side. decodeAsBitmap draws onto a new ARGB bitmap, either stretched over the whole bitmap or,
 * given a slice rect, scaled so that part of the drawable, laid out at the decoder's size, fills
 * it.
 */
package ly.img.android.pesdk.backend.decoder.system;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import ly.img.android.pesdk.backend.decoder.VectorDecoder;
import size.ImageSize;
import state.DrawableState;

/**
 * Draws a drawable resource that is no bitmap file (vector, shape, state list) at any size,
 * in the drawable state asked for.
 */
public class NativeDrawableDecoder extends VectorDecoder {

  public NativeDrawableDecoder(Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  @Override
  public Drawable getDrawable() {
    return getResources().getDrawable(resourceId, null);
  }

  @Override
  protected ImageSize decodeSize() {
    Drawable drawable = getDrawable();
    // Drawables without an intrinsic size report -1, which becomes 1.
    return new ImageSize(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
  }

  @Override
  public boolean isStateful() {
    return getDrawable() instanceof StateListDrawable;
  }

  /** The state sets of a state list drawable, in its order. */
  @Override
  public DrawableState[] getStateList() {
    Drawable drawable = getDrawable();
    if (!(drawable instanceof StateListDrawable)) {
      // Returns null, not an empty array, for any other drawable, so callers check isStateful
      // first.
      return null;
    }
    StateListDrawable list = (StateListDrawable) drawable;
    DrawableState[] states = new DrawableState[list.getStateCount()];
    for (int i = 0; i < states.length; i++) {
      states[i] = new DrawableState(list.getStateSet(i));
    }
    return states;
  }

  @Override
  protected Bitmap decodeAsBitmap(int width, int height, RectF sliceRect, DrawableState state) {
    Drawable drawable = getDrawable();
    if (state != null) {
      drawable.setState(state.states);
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    if (sliceRect != null) {
      // The slice of the drawable, at the decoder's size, fills the bitmap.
      ImageSize size = getSize();
      // Example: a 100x100 drawable, slice (50,0,100,50) and a 200x200 bitmap give a scale of 4
      // and a shift of 50 to the left, so the drawable's top-right quarter fills the bitmap.
      canvas.scale(width / sliceRect.width(), height / sliceRect.height());
      canvas.translate(-sliceRect.left, -sliceRect.top);
      drawable.setBounds(0, 0, size.width, size.height);
    } else {
      drawable.setBounds(0, 0, width, height);
    }
    drawable.draw(canvas);
    return bitmap;
  }
}
