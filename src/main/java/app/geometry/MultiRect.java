package app.geometry;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import edges.Edge;
import ly.img.android.pesdk.utils.ClampUtils;
import ly.img.android.pesdk.utils.DebugUtils;

/**
 * Pooled rectangle extended to support:
 *
 * - Constraints to parent boundaries.
 * - Placement on edges/corners.
 * - Forcing minimal sizes.
 * - Forcing aspect ratios.
 * - Resetting values on-demand.
 *
 * Most functions return this instance for chainable calls.
 */
public class MultiRect extends RectF implements RectParent, Recyclable {
    /**
     * Instance pool to reuse instances of this class to avoid creating / destroying objects.
     */
    private static final ObjectPool<MultiRect> POOL = new ObjectPool<>(2000, MultiRect::new);

    /**
     * Method to recreate the instance of this Parcelable class.
     */
    public static final Parcelable.Creator<MultiRect> CREATOR = new Parcelable.Creator<MultiRect>() {
        public MultiRect createFromParcel(Parcel in) {
            MultiRect r = new MultiRect();
            r.readFromParcel(in);
            return r;
        }

        public MultiRect[] newArray(int size) {
            return new MultiRect[size];
        }
    };

    // region Fields
    /**
     * True if this rectangle must not be recycled with {@link #recycle()}.
     */
    private boolean permanent = false;

    /**
     * Rect to constraints parent boundaries.
     */
    private RectF bounds = new RectF();

    /**
     * Minimum size allowed on any side.
     */
    private float minSize = Float.MIN_VALUE;

    /**
     * Whether minimum size is enabled or not.
     */
    private boolean enforceMinSize = false;

    /**
     * Whether constraints are enabled or not.
     */
    private boolean constrained = false;

    /**
     * Fixed aspect ratio for this rectangle.
     */
    private Double aspectRatio = null;

    /**
     * True if {@link #recycle()} has been called on this instance.
     */
    private volatile boolean recycled = false;

    /**
     * @see #setParent(RectParent)
     */
    private RectParent parent = null;
    // endregion Fields

    // region Statics

    /**
     * Fits the given source dimensions inside destination dimensions, then centers them in the
     * destination.
     *
     * @param imageWidth       width of the source image
     * @param imageHeight      height of the source image
     * @param containerWidth  width of the destination-rect
     * @param containerHeight height of the destination-rect
     * @return a rectangle centered inside the destination with fitted source dimensions
     */
    public static MultiRect fitInto(final double imageWidth,
                                    final double imageHeight,
                                    final double containerWidth,
                                    final double containerHeight) {
        return fitInto(obtain(), imageWidth, imageHeight, containerWidth, containerHeight);
    }

    /**
     * Fits the given source dimensions inside destination dimensions, then centers them in the
     * destination.
     *
     * @param dstRect the resulting rectangle.
     * @param sWidth  width of the source image
     * @param sHeight height of the source image
     * @param dWidth  width of the destination-rect
     * @param dHeight height of the destination-rect
     * @return a rectangle centered inside the destination with fitted source dimensions
     */
    public static MultiRect fitInto(final MultiRect dstRect,
                                    final double sWidth,
                                    final double sHeight,
                                    final double dWidth,
                                    final double dHeight) {
        return fitIntoAligned(dstRect, sWidth, sHeight, dWidth, dHeight, true);
    }

    /**
     * Fits the given source dimensions inside (or around) destination dimensions, then centers
     * them in the destination.
     *
     * @param dstRect  output rectangle.
     * @param srcWidth  width of the source image
     * @param srcHeight height of the source image
     * @param dstWidth  width of the destination-rect
     * @param dstHeight height of the destination-rect
     * @param inside true to fit inside the destination, false to fill it.
     * @return a rectangle centered inside the destination with fitted source dimensions
     */
    public static MultiRect fitIntoAligned(final MultiRect dstRect,
                                           final double srcWidth,
                                           final double srcHeight,
                                           final double dstWidth,
                                           final double dstHeight,
                                           final boolean inside) {
        double width, height;
        // Find dimensions.
        double scWidth = dstWidth / srcWidth;
        double scHeight = dstHeight / srcHeight;

        // A zero source side gives an infinite scale; only when both scales are infinite is the
        // source size used unchanged. If only one is infinite, the branch below still runs and can
        // produce infinite or NaN sizes.
        if (scWidth != Double.POSITIVE_INFINITY || scHeight != Double.POSITIVE_INFINITY) {
            // Fitting inside uses the smaller scale and filling uses the larger one. Example: a
            // 200x100 source in a 100x100 destination fits as 100x50 with top 25, and fills as
            // 200x100 with left -50.
            if (inside == scWidth <= scHeight) {
                width = dstWidth;
                height = (srcHeight * dstWidth) / srcWidth;
            } else {
                width = (srcWidth * dstHeight) / srcHeight;
                height = dstHeight;
            }
        } else {
            width = srcWidth;
            height = srcHeight;
        }

        double left;
        double top;
        // Exact comparisons are used: a side equal to the destination gets offset 0, and the other
        // side is centered. The last branch centers both sides.
        if (width == dstWidth) {
            left = 0;
            top = (dstHeight - height) / 2;
        } else if (height == dstHeight) {
            top = 0;
            left = (dstWidth - width) / 2;
        } else {
            left = (dstWidth - width) / 2;
            top = (dstHeight - height) / 2;
        }
        // Align rectangle in center.
        dstRect.set((float) left, (float) top, (float) (left + width), (float) (top + height));
        return dstRect;
    }

    /**
     * Fits the given source dimensions inside (or around) destination dimensions, then centers
     * them in the destination.
     *
     * @param dstRect  output rectangle.
     * @param srcWidth  width of the source image
     * @param srcHeight height of the source image
     * @param dstWidth  width of the destination-rect
     * @param dstHeight height of the destination-rect
     * @param inside true to fit inside the destination, false to fill it.
     * @return a rectangle centered inside the destination with fitted source dimensions
     */
    public static MultiRect fitIntoAlignedInts(final MultiRect dstRect,
                                               final int srcWidth,
                                               final int srcHeight,
                                               final int dstWidth,
                                               final int dstHeight,
                                               final boolean inside) {
        return fitIntoAligned(dstRect, srcWidth, srcHeight, dstWidth, dstHeight, inside);
    }

    // endregion Statics

    // region Constructors
    /**
     * Creates an empty rectangle fixed at origin (0, 0).
     */
    protected MultiRect() {
        super();
    }
    // endregion Constructors

    // region Events
    @Override
    public void onRelease() {

    }
    // endregion Events

    // region Setters
    /**
     * Change width, keeping the left edge in place.
     *
     * @param width the target width of this rectangle.
     */
    public void setWidth(final float width) {
        right = left + width;
        // applyConstraints works through the edge position, so the top-left corner stays where it
        // is while the width is corrected.
        applyConstraints(Edge.TOP_LEFT);
    }

    /**
     * Change height, keeping the top edge in place.
     *
     * @param height the target height of this rectangle.
     */
    public void setHeight(final float height) {
        bottom = top + height;
        applyConstraints(Edge.TOP_LEFT);
    }

    /**
     * Change the size of this rectangle, keeping the given edge in place.
     *
     * @param height the target height of this rectangle.
     * @param width the target width of this rectangle.
     * @param edge the edge that keeps its position.
     * @see #setEdgeOffset(Edge, float, float)
     */
    public void setEdgeSizes(final float height, final float width, final Edge edge) {
        placeAtEdgeSized(edge, width, height);
        applyConstraints(edge);
    }

    /**
     * Move the given edge or corner of this rectangle to the given position.
     *
     * @param edge the edge or corner to move.
     * @param left the desired horizontal position of the edge.
     * @param top the desired vertical position of the edge.
     * @return the same rectangle for chainability.
     * @see #set(float, float, float, float)
     */
    public MultiRect setEdgePosition(final Edge edge, final float left, final float top) {
        switch (edge) {
            case TOP_LEFT:
                this.left = left;
                this.top = top;
                break;
            case TOP_RIGHT:
                right = left;
                this.top = top;
                break;
            case BOTTOM_RIGHT:
                right = left;
                bottom = top;
                break;
            case BOTTOM_LEFT:
                this.left = left;
                bottom = top;
                break;

            case TOP:
                this.top = top;
                break;
            case LEFT:
                this.left = left;
                break;
            case RIGHT:
                right = left;
                break;
            case BOTTOM:
                bottom = top;
                break;
            default:
                break;
        }
        // The opposite of the moved edge is used as the pivot, so a clamp or resize changes the
        // edge that was moved and leaves the far side in place.
        applyConstraints(edge.opposite());
        return this;
    }

    /**
     * Set the MultiRect position using the points.
     *
     * @param edge the edge related to the value array.
     * @param points the x and y position of the edge.
     * @return the same rectangle for chainability.
     * @see #setEdgePosition(Edge, float, float)
     */
    public MultiRect setEdgePositionArray(final Edge edge, final float[] points) {
        // points must hold at least two values: x first, then y.
        setEdgePosition(edge, points[0], points[1]);
        return this;
    }

    /**
     * Offset the MultiRect so one of it's edges is placed on the provided coordinates.
     *
     * @param edge the edge where this rectangle will be placed.
     * @param dx horizontal placement of the selected edge.
     * @param dy vertical placement of the selected edge.
     * @return the same rectangle for chainability.
     * @see #setEdgePosition(Edge, float, float)
     */
    /**
     * Resize the MultiRect, keeping the given edge (the center if null) in place.
     */
    public MultiRect setSize(final float width, final float height, final Edge edge) {
        placeAtEdgeSized(edge, width, height);
        return this;
    }

    /**
     * Swap top and bottom, so that the points of the rect run upside down.
     */
    public MultiRect flipVertical() {
        final float oldTop = top;
        top = bottom;
        bottom = oldTop;
        return this;
    }

    public MultiRect setEdgeOffset(final Edge edge, final float dx, final float dy) {
        placeAtEdge(edge, dx, dy);
        applyConstraints(edge);
        return this;
    }

    /**
     * Set the rect bounds based of the given center and the current width / height.
     *
     * @param x the horizontal placement of the center of this rectangle.
     * @param y the vertical placement of the center of this rectangle.
     */
    public MultiRect setCenter(float x, float y) {
        centerAt(x, y);
        applyConstraints(null);
        return this;
    }

    /**
     * Set the left edge.
     *
     * @param left the left value to be applied.
     */
    public MultiRect setLeft(float left) {
        //noinspection SuspiciousNameCombination
        this.left = constrained ? Math.max(left, bounds.left) : left;
        return this;
    }

    /**
     * Set the top edge.
     *
     * @param top the top value to be applied.
     */
    public MultiRect setTop(float top) {
        //noinspection SuspiciousNameCombination
        this.top = constrained ? Math.max(top, bounds.top) : top;
        return this;
    }

    /**
     * Set the right edge.
     *
     * @param right the right value to be applied.
     */
    public MultiRect setRight(float right) {
        //noinspection SuspiciousNameCombination
        this.right = constrained ? Math.min(right, bounds.right) : right;
        return this;
    }

    /**
     * Set the bottom edge.
     *
     * @param bottom the bottom value to be applied.
     */
    public MultiRect setBottom(float bottom) {
        //noinspection SuspiciousNameCombination
        this.bottom = constrained ? Math.min(bottom, bounds.bottom) : bottom;
        return this;
    }

    @Override
    public void set(final float left, final float top, final float right, final float bottom) {
        super.set(left, top, right, bottom);
        applyConstraints(null);
    }

    @Override
    public void set(final RectF r) {
        super.set(r);
        applyConstraints(null);
    }

    @Override
    public void set(final Rect r) {
        super.set(r);
        applyConstraints(null);
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        applyConstraints(null);
    }

    // endregion Setters

    // region Getters

    /**
     * Obtain a rectangle from the pool.
     *
     * @return a pooled rectangle.
     * @see #obtainCopy(MultiRect)
     */
    public static MultiRect obtain() {
        return POOL.obtain();
    }

    /**
     * Create a rectangle instance and set the LTRB positions of it.
     *
     * @param left the desired left position for this rect.
     * @param top the desired top position for this rect.
     * @param right the desired right position for this rect.
     * @param bottom the desired bottom position for this rect.
     * @return the obtained rectangle.
     * @see #set(float, float, float, float)
     */
    public static MultiRect obtainFromFloats(final float left,
                                             final float top,
                                             final float right,
                                             final float bottom) {
        MultiRect rect = obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    /**
     * Create a rectangle instance and set the LTRB positions of it.
     *
     * @param left the desired left position for this rect.
     * @param top the desired top position for this rect.
     * @param right the desired right position for this rect.
     * @param bottom the desired bottom position for this rect.
     * @return the obtained rectangle.
     * @see #obtainFromFloats(float, float, float, float)
     */
    public static MultiRect obtainFromInts(final int left,
                                           final int top,
                                           final int right,
                                           final int bottom) {
        return obtainFromFloats(left, top, right, bottom);
    }

    /**
     * Create a rectangle instance with the edges of the given rect.
     *
     * @param rect the rect to copy the edges from.
     * @return the obtained rectangle.
     */
    public static MultiRect obtainFromRect(final Rect rect) {
        MultiRect multiRect = obtain();
        multiRect.set(rect);
        return multiRect;
    }

    /**
     * Create a rectangle instance with the edges of the given rect.
     *
     * @param rect the rect to copy the edges from.
     * @return the obtained rectangle.
     */
    public static MultiRect obtainFromRectF(final RectF rect) {
        MultiRect multiRect = obtain();
        multiRect.set(rect);
        return multiRect;
    }

    /**
     * Pooled duplicate of the given rectangle.
     *
     * @param rect the original MultiRect to copy.
     * @return the copy.
     * @see #obtain()
     */
    public static MultiRect obtainCopy(final MultiRect rect) {
        MultiRect copy = obtain();
        copy.setFrom(rect);
        return copy;
    }

    /**
     * Obtain an empty rectangle at origin (0, 0).
     *
     * @return an empty {@link MultiRect} instance.
     */
    public static MultiRect obtainEmpty() {
        return MultiRect.obtainFromFloats(0, 0, 0, 0);
    }

    /**
     * Obtain a rectangle from the pool for the given key.
     *
     * @param key the pool key of this rectangle.
     * @return the obtained rectangle.
     * @see #obtain()
     */
    public static MultiRect obtainKeyed(final PoolKey key) {
        return POOL.obtainKeyed(key);
    }

    /**
     * Obtain a rectangle for the given key and set its edges.
     *
     * @param key the pool key of this rectangle.
     * @param left    left edge of this rect.
     * @param top     top placement of this rect.
     * @param right   right edge of this rect.
     * @param bottom  bottom placement of this rect.
     * @return the obtained rectangle.
     * @see #obtainKeyed(PoolKey)
     */
    public static MultiRect obtainKeyedFromFloats(final PoolKey key,
                                                  final float left,
                                                  final float top,
                                                  final float right,
                                                  final float bottom) {
        MultiRect rect = obtainKeyed(key);
        rect.set(left, top, right, bottom);
        return rect;
    }

    /**
     * Obtain a rectangle for the given key and set its edges.
     *
     * @param key the pool key of this rectangle.
     * @param left    left edge of this rect.
     * @param top     top placement of this rect.
     * @param right   right edge of this rect.
     * @param bottom  bottom placement of this rect.
     * @return the obtained rectangle.
     * @see #obtainKeyedFromFloats(PoolKey, float, float, float, float)
     */
    public static MultiRect obtainKeyedFromInts(final PoolKey key,
                                                final int left,
                                                final int top,
                                                final int right,
                                                final int bottom) {
        return obtainKeyedFromFloats(key, left, top, right, bottom);
    }

    /**
     * Obtain a rectangle for the given key as a copy of the given rectangle.
     *
     * @param key the pool key of this rectangle.
     * @param rect the MultiRect instance to copy.
     * @return the copy.
     * @see #obtainKeyed(PoolKey)
     */
    public static MultiRect obtainKeyedCopy(final PoolKey key, final MultiRect rect) {
        MultiRect copy = obtainKeyed(key);
        copy.setFrom(rect);
        return copy;
    }

    /**
     * Obtain an instance that cannot be returned to the pool with {@link #recycle()}.
     *
     * @return a permanent MultiRect.
     */
    public static MultiRect obtainPermanent() {
        MultiRect permanent = POOL.obtain();
        // The permanent flag makes recycle() refuse this instance. reset() clears the flag when
        // the instance is reused from the pool.
        permanent.permanent = true;
        return permanent;
    }

    /**
     * Create a permanent rectangle with the given edges.
     *
     * @param left     left edge of this rect.
     * @param top     top placement of this rect.
     * @param right  right edge of this rect.
     * @param bottom    bottom placement of this rect.
     * @return the permanent rectangle.
     * @see #obtainFromFloats(float, float, float, float)
     */
    public static MultiRect obtainPermanentFromFloats(final float left,
                                                      final float top,
                                                      final float right,
                                                      final float bottom) {
        MultiRect permanent = obtainFromFloats(left, top, right, bottom);
        permanent.permanent = true;
        return permanent;
    }

    /**
     * Duplicate all values of the given rectangle into the current instance.
     *
     * @param rhs the right hand side of the sentence.
     */
    public void setFrom(final MultiRect rhs) {
        // This copies the edges and the constraint settings. The parent, the permanent flag and
        // the recycled state are not copied.
        super.set(rhs);
        minSize = rhs.minSize;
        constrained = rhs.constrained;
        bounds.set(rhs.bounds);
        enforceMinSize = rhs.enforceMinSize;
        aspectRatio = rhs.aspectRatio;

        applyConstraints(null);
    }

    /**
     * Gets the current aspect ratio of the MultiRect.
     * If a forced {@link #aspectRatio} has been defined on this rectangle, that one is returned.
     *
     * @return the current ratio of the MultiRect.
     */
    public double getAspectRatio() {
        return hasAspectRatio() ? aspectRatio : computeAspectRatio();
    }

    /**
     * Compute the aspect ratio of this rectangle.
     *
     * @return the ratio between the width and height of the rectangle.
     */
    public double computeAspectRatio() {
        // A zero width or height gives a ratio of 0 instead of infinity or NaN.
        return (width() == 0 || height() == 0) ? 0D : ((double) width()) / height();
    }

    /**
     * Check if this rectangle has an aspect ratio.
     *
     * @return true if this rectangle has a fixed aspect ratio.
     */
    public boolean hasAspectRatio() {
        return aspectRatio != null;
    }
    // endregion Getters

    // region public Methods

    /**
     * Resize this rectangle and place it on the position of the given edge.
     *
     * @param right the size in pixels of the width of this rectangle.
     * @param bottom the size in pixels of the height of this rectangle.
     * @param targetEdge the edge of this rectangle that keeps its position, or null for the center.
     */
    private void placeAtEdgeSized(final Edge targetEdge, final float right, final float bottom) {
        // The anchor point is read before the size is changed, so the chosen edge or the center
        // stays in place.
        float cX = (targetEdge != null) ? targetEdge.getX(this) : centerX();
        float cY = (targetEdge != null) ? targetEdge.getY(this) : centerY();

        //noinspection SuspiciousNameCombination
        this.left = 0;
        this.right = right;
        //noinspection SuspiciousNameCombination
        this.top = 0;
        this.bottom = bottom;
        placeAtEdge(targetEdge, cX, cY);
    }

    /**
     * Place the current rectangle so that the given edge lies on the x/y position.
     *
     * @param targetEdge the edge of this rectangle that will be placed in the x/y position.
     * @param x the horizontal position.
     * @param y the vertical position.
     */
    private void placeAtEdge(final Edge targetEdge, final float x, final float y) {
        final float width = width();
        final float height = height();

        if (targetEdge == null) {
            centerAt(x, y);
        } else {
            switch (targetEdge) {
                case TOP_LEFT:
                    offsetToConstrained(x, y);
                    break;
                case TOP_RIGHT:
                    offsetToConstrained(x - width, y);
                    break;
                case BOTTOM_RIGHT:
                    offsetToConstrained(x - width, y - height);
                    break;
                case BOTTOM_LEFT:
                    offsetToConstrained(x, y - height);
                    break;

                case TOP:
                    offsetToConstrained(x - width / 2, y);
                    break;
                case LEFT:
                    offsetToConstrained(x, y - height / 2);
                    break;
                case RIGHT:
                    offsetToConstrained(x - width, y - height / 2);
                    break;
                case BOTTOM:
                    offsetToConstrained(x - width / 2, y - height);
                    break;
                default:
                    // Every Edge value that has no placement case here ends in this exception.
                    throw new RuntimeException("Edge: " + targetEdge.name() +
                            " not supported by iSetEdgeOffset()");
            }
        }
    }

    /**
     * Move the MultiRect to the given top-left position.
     *
     * @param left   the horizontal placement of the left edge of the rectangle.
     * @param top   the vertical placement of the top edge of the rectangle.
     */
    @Override
    public void offsetTo(final float left, final float top) {
        offsetToConstrained(left, top);
        applyConstraints(null);
    }

    /**
     * Move to the given top-left position, kept inside the bounds if constrained.
     */
    private void offsetToConstrained(final float left, final float top) {
        float dx = left;
        float dy = top;

        if (constrained) {
            // A rectangle larger than the bounds is aligned to the left or top bound and overflows
            // on the other side.
            if (left < bounds.left) {
                dx = bounds.left;
            } else if (dx + width() > bounds.right) {
                dx = bounds.right - width();
            }

            if (top < bounds.top) {
                dy = bounds.top;
            } else if (dy + height() > bounds.bottom) {
                dy = bounds.bottom - height();
            }
        }
        super.offsetTo(dx, dy);
    }

    /**
     * Center this rectangle at the given point without reapplying the size constraints.
     *
     * @param left   the horizontal center.
     * @param top   the vertical center.
     */
    public MultiRect centerAt(float left, float top) {
        // This goes through offsetToConstrained, so with bounds set the center can end up away
        // from the requested point.
        this.offsetToConstrained(left - width() / 2, top - height() / 2);
        return this;
    }

    @Override
    public void sort() {
        super.sort();
        applyConstraints(null);
    }

    @Override
    public boolean setIntersect(final RectF a, final RectF b) {
        boolean res = super.setIntersect(a, b);
        applyConstraints(null);
        return res;
    }

    /**
     * Scale the edges of this MultiRect.
     *
     * @param x the width multiplier.
     * @param y the height multiplier.
     */
    public MultiRect scaleXY(final float x, final float y) {
        top *= y;
        left *= x;
        right *= x;
        bottom *= y;

        applyConstraints(null);
        return this;
    }

    /**
     * Scale the edges of this MultiRect.
     *
     * @param distance the width/height multiplier.
     */
    @Override
    public void scale(final float distance) {
        // RectF.scale(float) returns void in the android-all jar that the build compiles against.
        scaleXY(distance, distance);
    }

    /**
     * Scale the MultiRect around its center.
     *
     * @param x the width multiplier.
     * @param y the height multiplier.
     */
    public MultiRect scaleAroundCenter(final float x, final float y) {
        float w = width() / 2.0f * x;
        float h = height() / 2.0f * y;
        final float cX = centerX();
        final float cY = centerY();

        top = cY - h;
        left = cX - w;
        right = cX + w;
        bottom = cY + h;

        applyConstraints(null);
        return this;
    }

    /**
     * Scale the MultiRect around its center.
     *
     * @param x the width and height multiplier.
     */
    public MultiRect scaleCentered(final float x) {
        scaleAroundCenter(x, x);
        // scaleAroundCenter has already applied the constraints, so this second call runs them
        // again on the result.
        applyConstraints(null);
        return this;
    }

    /**
     * Expand all edges by the same distance.
     *
     * @param direction the distance to be expanded on all edges.
     * @return the same rectangle of this instance.
     * @see #expandEdges(float, float, float, float)
     */
    public MultiRect expand(final float direction) {
        return expandEdges(direction, direction, direction, direction);
    }

    /**
     * Expand the horizontal and vertical edges.
     *
     * @param right the distance to be expanded in the horizontal edges.
     * @param top the distance to be expanded in the vertical edges.
     * @return the same rectangle of this instance.
     * @see #expandEdges(float, float, float, float)
     */
    public MultiRect expandXY(final float right, final float top) {
        return expandEdges(right, top, right, top);
    }

    /**
     * Expand each edge by its own distance.
     *
     * @param left the distance to be expanded in the left edge.
     * @param top the distance to be expanded in the top edge.
     * @param right the distance to be expanded in the right edge.
     * @param bottom the distance to be expanded in the bottom edge.
     * @return the same rectangle of this instance.
     */
    public MultiRect expandEdges(final float left,
                                 final float top,
                                 final float right,
                                 final float bottom) {
        this.top -= top;
        this.left -= left;
        this.right += right;
        this.bottom += bottom;

        applyConstraints(null);
        return this;
    }

    /**
     * Divided this rectangle's edges and keeps its width/height ratio intact.
     *
     * @param divisor the quantity of division to apply to this rectangle.
     * @return the same rectangle of this instance.
     */
    public MultiRect divideBy(final float divisor) {
        top /= divisor;
        left /= divisor;
        right /= divisor;
        bottom /= divisor;

        applyConstraints(null);
        return this;
    }

    /**
     * Round this rectangle outwards into an integer rect.
     *
     * @return the larger bounds encapsulating the values of this rectangle.
     * @see #roundOut(Rect)
     */
    public Rect getRoundOut() {
        Rect rect = RectUtils.obtainRect();
        super.roundOut(rect);
        return rect;
    }

    /**
     * Round the edges of this rectangle outwards to integer values.
     *
     * @see #roundOut(Rect)
     */
    public void roundOutInPlace() {
        // This rounds outward: floor for left and top, ceil for right and bottom. Example: (0.2,
        // 0.7, 9.1, 9.9) becomes (0, 0, 10, 10).
        setInts((int) Math.floor(left),
                (int) Math.floor(top),
                (int) Math.ceil(right),
                (int) Math.ceil(bottom));
    }

    /**
     * Each edge is rounded on its own; the constraints are not reapplied.
     */
    public void roundInPlace() {
        left = Math.round(left);
        top = Math.round(top);
        right = Math.round(right);
        bottom = Math.round(bottom);
    }

    /**
     * Round the edges of this rectangle to the nearest integer rect.
     *
     * @return the rounded bounds of this rectangle.
     * @see #round(Rect)
     */
    public Rect getRound() {
        Rect rect = RectUtils.obtainRect();
        super.round(rect);
        return rect;
    }

    /**
     * Offset the MultiRect position.
     *
     * @param left the horizontal amount of displacement of this rectangle.
     * @param top the vertical amount of displacement of this rectangle.
     */
    @Override
    public void offset(final float left, final float top) {
        float dx = left;
        float dy = top;

        if (constrained) {
            // If a move would cross a bound, the delta is replaced by the remaining distance to
            // that bound. applyConstraints then pulls the result back inside the bounds.
            if (this.right + left > bounds.right) {
                dx = bounds.right - this.right;
            } else if (this.left + left < bounds.left) {
                dx = bounds.left - this.left;
            }

            if (this.bottom + top > bounds.bottom) {
                dy = bounds.bottom - this.bottom;
            } else if (this.top + top < bounds.top) {
                dy = bounds.top - this.top;
            }
        }
        //noinspection SuspiciousNameCombination
        super.offset(dx, dy);
        applyConstraints(null);
    }

    /**
     * Sets the edges of this rectangle from int values.
     *
     * @param l left edge of this rect.
     * @param t top placement of this rect.
     * @param r   right edge of this rect.
     * @param b  bottom placement of this rect.
     */
    public void setInts(final int l,
                        final int t,
                        final int r,
                        final int b) {
        set(l, t, r, b);
    }

    /**
     * Apply constrains to the boundaries of this rectangle dragging/resizing it's edges
     * to keep the shape of this rectangle always inside its parents bounding-box.
     *
     * @param edge the edge that this rectangle will pivot on.
     */
    private void applyConstraints(Edge edge) {
        // Runs only when all four edges are finite; a NaN or infinite edge leaves the rectangle
        // exactly as it is, so a bad value passes through unchanged instead of spreading into the
        // size math.
        if (
                isFiniteValue(top) &&
                        isFiniteValue(left) &&
                        isFiniteValue(right) &&
                        isFiniteValue(bottom)
                ) {

            double newWidth, newHeight;
            // newWidth starts as the minimum size and is reused as that threshold below, before it
            // is overwritten with the final width.
            newWidth = minSize;

            if (hasAspectRatio()) {
                double currentWidth = width();
                newHeight = height();
                // A zero height makes this ratio infinite, and a zero width and height make it
                // NaN; both comparisons below are false for NaN, so the size is kept as is.
                double currentAspectRatio = currentWidth / newHeight;

                // The fixed ratio wins by shrinking the longer side: with ratio 2 and a 100x100
                // rect the height becomes 50; with ratio 0.5 the width becomes 50 instead.
                if (aspectRatio > currentAspectRatio) {
                    newHeight = currentWidth / aspectRatio;
                } else if (aspectRatio < currentAspectRatio) {
                    currentWidth = newHeight * aspectRatio;
                }

                if (enforceMinSize) {
                    // For wide ratios the height is the short side, so it is raised to minSize and
                    // the width follows: minSize 20, ratio 2 gives 40x20.
                    if (aspectRatio >= 1 && newHeight < newWidth) {
                        // The minimal height is reached,
                        // so the width needs to be increased to keep the aspect ratio.
                        newHeight = newWidth;
                        newWidth *= aspectRatio;
                    } else if (aspectRatio <= 1 && currentWidth < newWidth) {
                        // The minimal width is reached,
                        // so the height needs to be increased to keep the aspect ratio.
                        newHeight = newWidth / aspectRatio;
                    } else {
                        // Neither side is under the minimum, so the ratio-corrected width is kept.
                        newWidth = currentWidth;
                    }
                } else {
                    newWidth = currentWidth;
                }

                // Fitting into the bounds runs after the minimum size, so the bounds win when both
                // cannot hold; the result can then be smaller than minSize.
                if (constrained) {
                    // Check if the MultiRect can fit in the bounds
                    double cw = bounds.width();
                    double ch = bounds.height();
                    double currentAspectRatio2 = cw / ch;

                    // The bounds' own ratio decides which side limits: ratio 2 inside 100x100
                    // bounds caps the width at 100 and sets the height to 50.
                    if (aspectRatio >= currentAspectRatio2 && newWidth > cw) {
                        newWidth = cw;
                        newHeight = newWidth / aspectRatio;
                    } else if (aspectRatio <= currentAspectRatio2 && newHeight > ch) {
                        newHeight = ch;
                        newWidth = newHeight * aspectRatio;
                    }
                }

            } else if (constrained && enforceMinSize) {
                /*
                 * Size is clamped between the minimum size and the bounds.
                 */
                double clampedWidth = ClampUtils.clamp(
                        width(),
                        newWidth,
                        bounds.width());

                // Both sides use minSize as their lower limit; newWidth still holds minSize here,
                // which is why the width result is kept aside until after this call.
                newHeight = ClampUtils.clamp(
                        height(),
                        newWidth,
                        bounds.height());

                newWidth = clampedWidth;
            } else if (enforceMinSize) {
                /*
                 * Size is scaled up if needed to keep this rectangle bounded by minimum size.
                 * This option will ensure this rectangle is always bigger than minSize value.
                 */
                double grownWidth = Math.max(width(), newWidth);
                // newWidth still holds minSize here; the grown width is assigned only afterwards
                // so the height uses the same threshold.
                newHeight = Math.max(height(), newWidth);
                newWidth = grownWidth;
            } else if (constrained) {
                /*
                 * Size is scaled down if needed to keep this rectangle enclosed inside bounds.
                 * This option will ensure this rectangle is always smaller than area bounds.
                 */
                newWidth = Math.min(width(), bounds.width());
                newHeight = Math.min(height(), bounds.height());
            } else {
                /* No constrains applied, return earliest */
                return;
            }

            // The size is applied around the given edge, which keeps its place, or around the
            // center when the edge is null; with constraints the position is then pushed back
            // inside the bounds.
            placeAtEdgeSized(edge, (float) newWidth, (float) newHeight);
        }
    }

    /**
     * Check if a value is a numeric number that does not represent infinity.
     *
     * @param value the float value to be checked.
     * @return true if is a valid (-10, 0, 2356) or false if is infinite or NaN
     */
    private static boolean isFiniteValue(final float value) {
        // NaN is the only float that is not equal to itself, so this test rejects NaN as well as
        // the infinities.
        return value == value && !Float.isInfinite(value);
    }

    /**
     * Re-applies the edges through {@link #set(float, float, float, float)} with top and bottom
     * exchanged.
     *
     * @see #applyConstraints(Edge)
     */
    public void reapply() {
        set(getLeft(), getBottom(), getRight(), getTop());
    }

    /**
     * Write the corner coordinates of this rectangle into the given array.
     *
     * @param points the array receiving the x and y coordinates.
     * @return the current rectangle, for chainability.
     */
    public MultiRect getPoints(final float[] points) {
        return getPointsOrdered(points, false);
    }

    /**
     * Write the corner coordinates of this rectangle into the given array.
     *
     * @param points the array receiving the x and y coordinates.
     * @param inverted true to exchange top and bottom.
     * @return the current rectangle, for chainability.
     */
    public MultiRect getPointsOrdered(final float[] points, final boolean inverted) {
        // The output array needs at least 8 values in order: top-left, bottom-left, top-right,
        // bottom-right. With inverted set, the top and bottom values are exchanged.
        points[0] = left;
        points[1] = inverted ? bottom : top;

        points[2] = left;
        points[3] = inverted ? top : bottom;

        points[4] = right;
        points[5] = inverted ? bottom : top;

        points[6] = right;
        points[7] = inverted ? top : bottom;
        return this;
    }

    /**
     * Write the corner coordinates for the given rotation into the array.
     * Rotations other than 0, 90, 180 and 270 leave the array unchanged.
     */
    public MultiRect getRotatedPoints(final float[] points,
                                      final boolean inverted,
                                      final int rotation) {
        switch (rotation) {
            case 0:
                return getPointsOrdered(points, inverted);
            case 90: {
                points[0] = right;
                points[1] = inverted ? top : bottom;

                points[2] = left;
                points[3] = inverted ? top : bottom;

                points[4] = right;
                points[5] = inverted ? bottom : top;

                points[6] = left;
                points[7] = inverted ? bottom : top;
                return this;
            }
            case 180: {
                points[0] = right;
                points[1] = inverted ? top : bottom;

                points[2] = right;
                points[3] = inverted ? bottom : top;

                points[4] = left;
                points[5] = inverted ? top : bottom;

                points[6] = left;
                points[7] = inverted ? bottom : top;
                return this;
            }
            case 270: {
                points[0] = left;
                points[1] = inverted ? top : bottom;

                points[2] = right;
                points[3] = inverted ? top : bottom;

                points[4] = left;
                points[5] = inverted ? bottom : top;

                points[6] = right;
                points[7] = inverted ? bottom : top;
                return this;
            }
        }

        return this;
    }

    public void getCorners(final float[] corners) {
        // The corners are written clockwise, starting at the top-left: top-left, top-right,
        // bottom-right, bottom-left.
        corners[0] = left;
        corners[1] = top;
        corners[2] = right;
        corners[3] = top;
        corners[4] = right;
        corners[5] = bottom;
        corners[6] = left;
        corners[7] = bottom;
    }

    /**
     * True if current object is a rectangle with a non-empty surface.
     *
     * @return true if this rectangle is not empty.
     */
    public boolean isNonEmpty() {
        return !super.isEmpty();
    }

    @Override
    public boolean intersect(final float left,
                             final float top,
                             final float right,
                             final float bottom) {
        boolean res = super.intersect(left, top, right, bottom);
        applyConstraints(null);
        return res;
    }

    @Override
    public boolean intersect(final RectF r) {
        boolean res = super.intersect(r);
        applyConstraints(null);
        return res;
    }

    @Override
    public void inset(final float dx, final float dy) {
        super.inset(dx, dy);
        applyConstraints(null);
    }

    @Override
    public void union(final float left,
                      final float top,
                      final float right,
                      final float bottom) {
        super.union(left, top, right, bottom);
        applyConstraints(null);
    }

    @Override
    public void union(final RectF r) {
        super.union(r);
        applyConstraints(null);
    }

    @Override
    public void union(final float x, final float y) {
        super.union(x, y);
        applyConstraints(null);
    }

    /**
     * True if two MultiRect collide.
     *
     * @param rect2 the rectangle to compare against this rectangle external boundaries.
     * @return true if the rectangle rect2 intersects with this rectangle.
     */
    public boolean intersects(final MultiRect rect2) {
        // The comparisons are strict, so rectangles that only share an edge do not count as
        // intersecting.
        return rect2.getLeft() < right &&
                left < rect2.getRight() &&
                rect2.getTop() < bottom &&
                top < rect2.getBottom();
    }

    /**
     * Map this rectangle through the given transformation.
     *
     * @param s the {@link Transformation} used to map this rectangle.
     * @return the same rectangle of this instance.
     */
    public MultiRect transform(Transformation s) {
        s.mapRect(this);
        return this;
    }

    @Override
    public void readFromParcel(final Parcel input) {
        super.readFromParcel(input);
        applyConstraints(null);
    }

    /**
     * Resets all values of this rectangle.
     *
     * @see ObjectPool#obtain()
     */
    @Override
    public void reset() {
        top = 0;
        left = 0;
        right = 0;
        bottom = 0;

        recycled = false;
        // These defaults match the field initializers, so a pooled instance behaves like a new
        // one. The bounds and the parent are not cleared here.
        minSize = Float.MIN_VALUE;
        constrained = false;
        enforceMinSize = false;

        aspectRatio = null;
        permanent = false;
    }

    /**
     * Return this rectangle to the pool. Permanent or already recycled rectangles are not
     * returned; an error is logged instead.
     *
     * @see #reset()
     */
    @Override
    public void recycle() {
        // Permanent instances are never returned to the pool. An error is logged instead.
        if (permanent) {
            Log.e("IllegalState", "recycle of a permanent MultiRect is not allowed with recycle() " +
                    "use forcedRecycle() instead, " + DebugUtils.getStackTraceString());
            return;
        }

        // Recycling twice is caught here and logged, so the same instance cannot be added to the
        // pool twice.
        if (!recycled) {
            recycled = true;
            POOL.recycle(this);
        } else {
            Log.e("IllegalState", "MultiRect already recycled, " + DebugUtils.getStackTraceString());
        }
    }

    /**
     * Notifies the pool when this rectangle is garbage collected.
     *
     * @throws Throwable
     * @see #recycle()
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // The pool is told about every instance that is garbage collected, whether it was recycled
        // or not.
        POOL.onFinalize(this);
    }
    // endregion public Methods

    // region Getters & Setters
    /**
     * Sets the parent of this instance.
     *
     * @param parent the parent of this instance.
     */
    @Override
    public void setParent(RectParent parent) {
        this.parent = parent;
    }

    @Override
    public RectParent getParent() {
        return parent;
    }

    public float getTop() {
        return top;
    }

    public float getWidth() {
        return width();
    }

    public float getBottom() {
        return bottom;
    }

    public float getHeight() {
        return height();
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float[] getEdgePoints(final Edge edge) {
        return edge.getPoints(this);
    }

    // endregion Getters & Setters

    // region Operations

    /**
     * Resizes this rectangle around its center to the given aspect ratio, using the shorter
     * side as reference.
     *
     * @param aspectRatio the aspect ratio of this multi-rect.
     */
    public void setCenteredAspect(double aspectRatio) {
        double min = Math.min(width(),
                height());
        double cX = centerX();
        double cY = centerY();
        double halfWidth;
        double halfHeight;

        // The shorter side is used as the reference, and the other side grows to match. Example: a
        // 100x50 rect with ratio 2 becomes 50 high and 100 wide, around the same center.
        if (aspectRatio > 1) {
            halfHeight = min / 2;
            halfWidth = aspectRatio * halfHeight;
        } else {
            halfWidth = min / 2;
            // An aspect ratio of 0 makes this height infinite; applyConstraints then skips the
            // rectangle because its edges are not finite.
            halfHeight = halfWidth / aspectRatio;
        }

        set((float) (cX - halfWidth),
                (float) (cY - halfHeight),
                (float) (cX + halfWidth),
                (float) (cY + halfHeight));
    }

    /**
     * Constrain this rectangle to the given bounds, or remove the constraint with null.
     *
     * @param bounds null or the bounds to apply
     */
    public MultiRect setBoundsRect(final Rect bounds) {
        // Passing null removes the constraint but keeps the old bounds values. Those values are
        // used again only after new bounds are set.
        constrained = bounds != null;
        if (constrained) {
            this.bounds.set(bounds);
        }
        applyConstraints(null);
        return this;
    }

    /**
     * Constrain this rectangle to the given bounds, or remove the constraint with null.
     *
     * @param bounds null or the bounds to apply
     */
    public MultiRect setBoundsRectF(final RectF bounds) {
        constrained = bounds != null;
        if (constrained) {
            this.bounds.set(bounds);
        }
        applyConstraints(null);
        return this;
    }

    /**
     * Set the minimal size for this rectangle.
     *
     * @param minSize the minimal size of this rectangle.
     * @return the same instance of this MultiRect for chainability.
     * @see #applyConstraints(Edge)
     */
    public MultiRect setMinSize(float minSize) {
        this.minSize = minSize;
        // Setting any size also turns on enforcement. reset() is the only place shown that turns
        // it off again.
        this.enforceMinSize = true;
        applyConstraints(null);
        return this;
    }

    /**
     * Lock a ratio to this rect and resize it to that ratio around its center.
     *
     * @param aspectRatio the desired aspect ratio of this rectangle.
     * @return the same instance of this MultiRect for chainability.
     */
    public MultiRect setAspectRatio(final double aspectRatio) {
        // The rectangle is resized to the ratio before the ratio is stored, so applyConstraints
        // starts from a shape that already has that ratio.
        setCenteredAspect(aspectRatio);
        this.aspectRatio = aspectRatio;
        applyConstraints(null);
        return this;
    }
    // endregion Operations

}
