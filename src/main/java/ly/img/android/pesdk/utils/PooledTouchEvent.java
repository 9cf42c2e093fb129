/*
 * Wraps an Android MotionEvent together with a view matrix and recycles instances through a small
 * static pool. Successive events become pooled TransformDiff objects that describe pan, pinch
 * scale and rotation since the gesture's baseline. Every obtain call builds two instances: the
 * requested one with the given matrix, and a primary root with the identity matrix. Each of the
 * two feeds its own static PointerHistory, which keeps the committed baseline pointers and, in
 * nextHistory, the latest ones. reset commits a new baseline on ACTION_DOWN and whenever the
 * pointer count changes outside ACTION_UP, and runs a static tap and double-tap detector on the
 * root event's timing. Histories, smoothing arrays and tap flags are static, so events must be
 * obtained in order, and each instance and diff is returned with recycle.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;

import app.geometry.MultiRect;
import app.geometry.RectParent;
import app.geometry.Transformation;

public class PooledTouchEvent implements RectParent {
    /**
     * obtainPooled takes from the first filled slot and recycle fills the first empty one, so a
     * seventh recycled instance is not kept. Each obtain call uses two entries: the event and its
     * root.
     */
    private static final PooledTouchEvent[] pool = new PooledTouchEvent[6];
    /**
     * Never modified; it is the transform of every root event and the default transform for
     * obtain.
     */
    private static final Matrix identityMatrix = new Matrix();
    /**
     * Wall-clock time of the last ACTION_DOWN, used to time taps. reset sets it to 0 for any event
     * with more than one pointer, so the elapsed time becomes huge and that gesture cannot end as
     * a tap.
     */
    private static long lastEventTime = 0;
    /**
     * Baselines shared by every instance: events from the public obtain methods use
     * secondaryHistory, and their root events use primaryHistory.
     */
    private static final PointerHistory secondaryHistory = new PointerHistory();
    private static final PointerHistory primaryHistory = new PointerHistory();
    /**
     * tapDetected marks a quick ACTION_UP, tapConsumed marks a tap that completed a double tap,
     * and pendingDoubleTap is set on an ACTION_DOWN that follows an unconsumed tap.
     */
    private static boolean tapDetected = false;
    private static boolean tapConsumed = false;
    private static boolean pendingDoubleTap = false;

    /**
     * A primary instance points to itself; any other instance points to a pooled primary event
     * with the same MotionEvent and the identity matrix.
     */
    private PooledTouchEvent rootEvent;
    private RectParent listener = null;
    private boolean recycled;

    /**
     * Stored in raw, untransformed event coordinates by setTouchPoint; null when unset. When it is
     * set, the histories use it in place of the second pointer.
     */
    private float[] touchPoint;

    private boolean primary = false;
    private MotionEvent event;
    private Transformation transform;
    /**
     * True once this instance has written its pointers into its history as the baseline.
     */
    private boolean committed;

    private PooledTouchEvent(MotionEvent event, Matrix transform, boolean primary) {
        reset(event, transform, primary);
    }


    /**
     * Centers, xDiff, yDiff and angleDiff come from points mapped through the event's matrix.
     * distance, distanceDiff and scale come from unmapped pointer coordinates and are smoothed
     * unless a custom point is set. Angles are in degrees.
     */
    public static class TransformDiff implements RectParent {
        public float distance;
        public float distanceDiff;
        public float angleDiff;
        public float xDiff;
        public float yDiff;
        public float scale;
        public float currentX;
        public float currentY;
        public float startX;
        public float startY;
        public float previousX;
        public float previousY;

        /**
         * Up to 20 recycled diffs, filled and emptied with the same first-slot scheme as the outer
         * pool.
         */
        private static final TransformDiff[] pool = new TransformDiff[20];

        private RectParent listener = null;

        private void copyCurrentPoint(float[] array) {
            array[0] = currentX;
            array[1] = currentY;
        }

        /**
         * A non-null slot is cleared before its flag is checked, so an entry not marked recycled
         * falls out of the pool. When no recycled diff is found, a new one is allocated.
         */
        private static TransformDiff obtainFromPool(float distance, float distanceDiff, float angleDiff, float xDiff, float yDiff, float scale, float currentX, float currentY, float startX, float startY, float previousX, float previousY) {
            TransformDiff transformDiff;
            synchronized (pool) {
                for (int i = 0; i < pool.length; i++) {
                    transformDiff = pool[i];
                    if (transformDiff != null) {
                        pool[i] = null;
                        if (transformDiff.isRecycled) {
                            transformDiff.isRecycled = false;
                            return transformDiff.setValues(distance, distanceDiff, angleDiff, xDiff, yDiff, scale, currentX, currentY, startX, startY, previousX, previousY);
                        }
                    }
                }
            }

            return new TransformDiff().setValues(distance, distanceDiff, angleDiff, xDiff, yDiff, scale, currentX, currentY, startX, startY, previousX, previousY);

        }

        /**
         * Set by recycle and cleared when the pool hands the diff out again. A second recycle call
         * returns early, so the diff cannot fill two slots.
         */
        private volatile boolean isRecycled = false;

        private TransformDiff setValues(float distance, float distanceDiff, float angleDiff, float xDiff, float yDiff, float scale, float currentX, float currentY, float startX, float startY, float previousX, float previousY) {
            this.distance = distance;
            this.distanceDiff = distanceDiff;
            this.angleDiff = angleDiff;
            this.xDiff = xDiff;
            this.yDiff = yDiff;
            this.scale = scale;
            this.currentX = currentX;
            this.currentY = currentY;
            this.startX = startX;
            this.startY = startY;
            this.previousX = previousX;
            this.previousY = previousY;
            return this;
        }

        @Override
        public void setParent(RectParent listener) {
            this.listener = listener;
        }

        @Override
        public RectParent getParent() {
            return listener;
        }

        @Override
        public void onRelease() {

        }

        @Override
        public void recycle() {
            if (isRecycled) {
                return;
            }
            isRecycled = true;

            synchronized (pool) {
                for (int i = 0; i < pool.length; i++) {
                    // When all 20 slots are full the diff is not kept and is left to garbage
                    // collection.
                    if (pool[i] == null) {
                        pool[i] = this;
                        break;
                    }
                }
            }

        }

        @Override
        public String toString() {
            return "TransformDiff{" +
                    "isRecycled=" + isRecycled +
                    ", distanceDiff=" + distanceDiff +
                    ", angleDiff=" + angleDiff +
                    ", xDiff=" + xDiff +
                    ", yDiff=" + yDiff +
                    ", scale=" + scale +
                    ", currentX=" + currentX +
                    ", currentY=" + currentY +
                    ", startX=" + startX +
                    ", startY=" + startY +
                    '}';
        }
    }

    /**
     * The instance itself holds the committed baseline in raw event coordinates. nextHistory holds
     * the latest points and is created on the first computeTransform call. The static smoothing
     * arrays are kept separately for root and non-root events.
     */
    private static class PointerHistory {
        static float[] smoothedValuesRoot;
        static float[] smoothedValuesRegular;
        private boolean customPoint = false;
        private PointerHistory nextHistory;
        private float[][] points = new float[1][2];
        private Transformation matrix = Transformation.obtainPermanent();

        TransformDiff computeTransform(PooledTouchEvent currentEvent) {
            PointerHistory current = nextHistory;
            if (current == null) {
                current = new PointerHistory();
                current.update(currentEvent);
                nextHistory = current;
            } else if (currentEvent.pointerCount() == current.getPointerCount()) {
                current.update(currentEvent);
            }

            // Centers and angles are taken in the event's transformed space, while distances stay
            // in raw coordinates.
            matrix.set(currentEvent.transform);
            float[] previousPoint = getCenter();
            float[] currentPoint = current.getCenter();
            // Example: baseline pointers 100 px apart and current pointers 150 px apart give
            // distanceDiff 50 and, below, a scale of 150 / 100 = 1.5.
            float distanceDiff = current.getDistance() - getDistance();
            // getAngle returns values in [0, 360) and the difference is not wrapped, so it can lie
            // anywhere between -360 and 360.
            float angleDiff = current.getAngle(matrix) - getAngle(matrix);
            matrix.mapPoints(currentPoint);
            matrix.mapPoints(previousPoint);
            matrix.mapRadius(distanceDiff);


            // getDistance never returns less than 1, so this ratio cannot divide by zero. With any
            // pointer count other than two, both sides are 1 and the scale is 1.
            float dist = current.getDistance() / getDistance();
            float[] values = new float[]{current.getDistance(), distanceDiff, dist};
            // commitState clears the array for its history, so the first diff after a new baseline
            // is unsmoothed.
            if (!customPoint) {
                if (currentEvent.primary) {
                    values = smoothValues(values, smoothedValuesRoot);
                    smoothedValuesRoot = values;
                } else {
                    values = smoothValues(values, smoothedValuesRegular);
                    smoothedValuesRegular = values;
                }
            }

            // Start point for the diff: slot 1, which holds the custom point when there is one,
            // otherwise the second pointer. With one pointer it is NaN.
            float sx = current.points.length > 1 ? current.points[1][0] : Float.NaN;
            float sy = current.points.length > 1 ? current.points[1][1] : Float.NaN;
            // The committed center goes into startX and startY, and the slot-1 point goes into
            // previousX and previousY.
            return TransformDiff.obtainFromPool(
                    values[0],
                    values[1],
                    angleDiff,
                    currentPoint[0] - previousPoint[0],
                    currentPoint[1] - previousPoint[1],
                    values[2],
                    currentPoint[0],
                    currentPoint[1],
                    previousPoint[0],
                    previousPoint[1],
                    sx,
                    sy
            );
        }

        /**
         * Angle in degrees of the line from the second point to the first, after mapping both
         * through matrix, normalised to [0, 360); it is 0 unless exactly two points are stored.
         * Example: a first point at (0, 0) and a second at (10, 0) give atan2(0, -10), which is
         * 180.
         */
        float getAngle(Matrix matrix) {
            float degree = 0f;
            if (points.length == 2) {
                float[] p = {
                        points[0][0],
                        points[0][1],
                        points[1][0],
                        points[1][1],
                };

                matrix.mapPoints(p);
                float v = (float) Math.toDegrees(Math.atan2(p[1] - p[3], p[0] - p[2]));
                if (v < 0f) {
                    v += 360f;
                }
                degree = v;
            }
            return degree;
        }

        /**
         * Returns a fresh array, so callers can map it in place without altering the history. A
         * custom point wins over the midpoint, and with more than two pointers only the first is
         * used.
         */
        float[] getCenter() {
            if (customPoint) {
                float[] point = points[1];
                return new float[]{point[0], point[1]};
            } else if (points.length == 2) {
                float[] result = new float[2];
                result[0] = (points[0][0] + points[1][0]) * .5f;
                result[1] = (points[0][1] + points[1][1]) * .5f;
                return result;
            } else {
                float[] point = points[0];
                return new float[]{point[0], point[1]};
            }
        }


        /**
         * Example: points (0, 0) and (3, 4) give 5, while two coincident points give the floor
         * value 1.
         */
        public float getDistance() {
            if (points.length == 2) {
                return Math.max((float) Math.sqrt((points[0][0] - points[1][0]) * (points[0][0] - points[1][0]) + (points[0][1] - points[1][1]) * (points[0][1] - points[1][1])), 1);
            } else {
                return 1;
            }
        }

        /**
         * A history with a custom point stores two slots but reports one pointer. reset therefore
         * commits again only when the event has more than one pointer.
         */
        int getPointerCount() {
            return customPoint ? 1 : points.length;
        }

        /**
         * nextHistory is updated first, so a commit through the baseline also resets the latest
         * points to the same event. Coordinates are read unmapped from the MotionEvent.
         */
        public void update(PooledTouchEvent event) {
            if (nextHistory != null) {
                nextHistory.update(event);
            }
            customPoint = event.hasCustomPoint();
            points = new float[customPoint ? 2 : event.pointerCount()][];

            // With a custom point and several pointers, only the first two pointers are copied,
            // and slot 1 is then overwritten below.
            for (int i = 0, l = Math.min(event.pointerCount(), points.length); i < l; i++) {
                float[] p = points[i];
                if (p == null) {
                    p = new float[2];
                    points[i] = p;
                }
                p[0] = event.event.getX(i);
                p[1] = event.event.getY(i);
            }

            // A custom touch point takes the place of the second pointer
            if (customPoint) {
                float[] p = new float[]{event.touchPoint[0], event.touchPoint[1]};
                points[1] = p;
            }
        }
    }

    /**
     * Takes the first filled slot and clears it; an entry not marked recycled is dropped and the
     * scan goes on. reset runs on both paths, so a returned instance has already updated the
     * histories and the tap state.
     */
    private static PooledTouchEvent obtainPooled(MotionEvent event, Matrix transform, boolean primary) {
        synchronized (pool) {
            for (int i = 0; i < pool.length; i++) {
                PooledTouchEvent pooledTouchEvent = pool[i];
                if (pooledTouchEvent != null) {
                    pool[i] = null;
                    if (pooledTouchEvent.recycled) {
                        pooledTouchEvent.reset(event, transform, primary);
                        return pooledTouchEvent;
                    }
                }
            }
        }
        return new PooledTouchEvent(event, transform, primary);
    }

    /**
     * Each call also obtains a primary root event. Recycling the returned instance recycles the
     * root too.
     */
    public static PooledTouchEvent obtain(MotionEvent event) {
        return obtainPooled(event, identityMatrix, false);
    }

    public static PooledTouchEvent obtainWithMatrix(MotionEvent event, Matrix transform) {
        return obtainPooled(event, transform, false);
    }

    /**
     * Makes this event the baseline of its history and clears that history's smoothing array.
     */
    private void commitState() {
        if (primary) {
            PointerHistory.smoothedValuesRoot = null;
            primaryHistory.update(this);
            committed = true;
        } else {
            PointerHistory.smoothedValuesRegular = null;
            secondaryHistory.update(this);
            committed = true;
        }
    }

    private void reset(MotionEvent event, Matrix transform, boolean primary) {
        recycled = false;
        committed = false;
        touchPoint = null;
        this.primary = primary;
        if (primary) {
            rootEvent = this;
        } else {
            // The root is obtained, and its own reset is run, before this instance's event and
            // transform are set. The primary history and the tap flags are therefore updated
            // first.
            rootEvent = obtainPooled(event, identityMatrix, true);
        }
        this.event = event;
        if (this.transform == null) {
            this.transform = Transformation.obtainPermanent();
        }
        this.transform.set(transform);

        // The diff is computed before any commit, so on ACTION_DOWN it still compares against the
        // previous baseline.
        TransformDiff diff = computeDiff();
        long takenMs = System.currentTimeMillis() - lastEventTime;
        // A short press without much movement counts as a tap; a second tap right after it as a double tap
        switch (getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (primary) {
                    // A double tap needs three things: the previous ACTION_UP set tapDetected,
                    // that tap did not itself complete a double tap, and this ACTION_DOWN comes
                    // less than 200 ms after the previous ACTION_DOWN.
                    pendingDoubleTap = tapDetected && !tapConsumed && takenMs < 200 && diff.distanceDiff < 15;
                }
                tapDetected = false;
                tapConsumed = false;
                commitState();
                lastEventTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                if (primary) {
                    // A tap needs the ACTION_UP to come within 200 ms of the last ACTION_DOWN.
                    // tapConsumed then records whether this tap completed a double tap.
                    if (takenMs < 200 && diff.distanceDiff < 15) {
                        tapDetected = true;
                        tapConsumed = pendingDoubleTap;
                    }
                }
                break;
        }
        diff.recycle();

        if (pointerCount() != 1) {
            lastEventTime = 0;
        }

        PointerHistory history;
        if (primary) {
            history = primaryHistory;
        } else {
            history = secondaryHistory;
        }
        // A change in pointer count, such as a second finger landing, starts a new baseline, so
        // scale and angle are measured from that moment. ACTION_UP is excluded.
        if (history.getPointerCount() != pointerCount() && !isActionUp()) {
            commitState();
        }
    }

    // Moves the previous values a tenth of the way towards the new ones
    private static float[] smoothValues(float[] newValues, float[] prevValues) {
        // Example: previous 100 and new 150 give 105. The previous array is changed in place and
        // returned. With no previous array, or with a length mismatch, the new values are returned
        // unchanged and become the stored state.
        if (prevValues != null && prevValues.length == newValues.length) {
            for (int i = 0; i < newValues.length; i++) {
                prevValues[i] += (newValues[i] - prevValues[i]) * 0.1f;
            }
            return prevValues;
        }
        return newValues;
    }

    public float[] getPoint(int pointerIndex) {
        float[] ret = new float[2];
        return fillPoint(pointerIndex, ret);
    }

    /**
     * Writes pointer pointerIndex into ret after mapping it through this event's matrix; ret needs
     * at least two elements.
     */
    public float[] fillPoint(int pointerIndex, float[] ret) {
        ret[0] = event.getX(pointerIndex);
        ret[1] = event.getY(pointerIndex);
        transform.mapPoints(ret);
        return ret;
    }

    public int getActionMasked() {
        // Masking removes the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // keep their own codes without an index.
        return event.getAction() & MotionEvent.ACTION_MASK;
    }

    public PooledTouchEvent getRoot() {
        return rootEvent;
    }

    public boolean isTapDetected() {
        return primary ? tapDetected : rootEvent.isTapDetected();
    }

    public boolean isTapConsumed() {
        return tapConsumed;
    }

    public boolean hasCustomPoint() {
        return touchPoint != null;
    }

    public boolean isCommitted() {
        return committed;
    }

    public boolean isPointerInside(int pointerIndex, MultiRect rect, Transformation matrix) {
        TransformedVector tv = TransformedVector.obtain();

        try {
            tv.updateTransformationInt(matrix, 1, 1);
            tv.setDestination(event.getX(pointerIndex), event.getY(pointerIndex), 0, 0);
            float x = tv.getSourceX();
            float y = tv.getSourceY();

            return rect.contains(x, y);
        } finally {
            tv.recycle();
        }
    }

    public boolean isInside(MultiRect rect) {
        return isPointerInside(0, rect, null);
    }

    public boolean isActionUp() {
        return getActionMasked() == MotionEvent.ACTION_UP;
    }

    public int pointerCount() {
        return event.getPointerCount();
    }

    public TransformDiff computeDiff() {
        if (primary) {
            return primaryHistory.computeTransform(this);
        } else {
            return secondaryHistory.computeTransform(this);
        }
    }

    /**
     * Runs a full diff only to read the mapped current center, then recycles it at once; array
     * needs at least two elements. Like computeDiff, this call also updates the latest points of
     * the history.
     */
    public float[] getCurrentPoint(float[] array) {
        TransformDiff diff = computeDiff();
        diff.copyCurrentPoint(array);
        diff.recycle();

        return array;
    }

    /**
     * The point is given in transformed space and stored in raw event coordinates, the space the
     * histories use. If this event is already the baseline, it is committed again so the baseline
     * includes the custom point.
     */
    public void setTouchPoint(float x, float y) {
        touchPoint = new float[]{x, y};
        Transformation inverse = transform.inverted();
        inverse.mapPoints(touchPoint);
        inverse.recycle();
        if (isCommitted()) {
            commitState();
        }
    }

    @Override
    public void setParent(RectParent listener) {
        this.listener = listener;
    }

    @Override
    public RectParent getParent() {
        return listener;
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void recycle() {
        // The flag is set before the root is recycled. A root's rootEvent is itself, so its second
        // recycle call returns here and the recursion stops.
        if (recycled) {
            return;
        }
        recycled = true;
        if (rootEvent != null) {
            rootEvent.recycle();
        }

        synchronized (pool) {
            for (int i = 0; i < pool.length; i++) {
                // With all six slots full, the instance is not kept.
                if (pool[i] == null) {
                    pool[i] = this;
                    break;
                }
            }
        }
    }

}
