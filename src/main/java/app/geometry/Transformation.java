/*
 * Extends the platform Matrix with pooled instances and helpers that read rotation, flip and scale
 * back out of the matrix and that build or fit transformations. Instances come from a shared
 * object pool through the obtain methods and go back through recycle, and permanent ones are
 * flagged when recycled. Rotation and flip are measured by mapping two reference axis vectors
 * through the matrix into a shared buffer. Fitting and scale-rotate building reuse one lazily
 * created scratch Matrix, and the Evaluator interpolates the nine matrix values into one reused
 * instance for animations.
 */
package app.geometry;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import ly.img.android.pesdk.utils.DebugUtils;

public class Transformation extends Matrix implements RectParent, Recyclable {
    /**
     * Shared pool whose instances are created through the private constructor.
     */
    private static final ObjectPool<Transformation> POOL = new ObjectPool<>(1000, Transformation::new);
    public static final Transformation.Evaluator EVALUATOR = new Evaluator();
    // Two unit vectors (x axis, y axis) used to measure rotation and flipping.
    private final static float[] UNIT_POINTS = new float[]{
            0, 0,
            1000, 0,
            0, 0,
            0, 1000,
    };


    /**
     * Marks an instance as returned to the pool so that a second recycle can be detected.
     */
    private volatile boolean recycled = false;
    public boolean permanent = false;
    /**
     * Created lazily and reused by setScaleRotateAt and fitRectInside so that no Matrix is
     * allocated per call.
     */
    private Matrix scratchMatrix = null;

    private Transformation() {
    }

    public static Transformation obtain() {
        return POOL.acquire();
    }

    public static Transformation obtainFrom(Matrix src) {
        Transformation obtain = obtain();
        obtain.set(src);
        return obtain;
    }

    public static Transformation obtainWithKey(PoolKey poolKey) {
        return POOL.acquireWithKey(poolKey);
    }

    /**
     * Marked permanent so that recycle logs an error for it.
     */
    public static Transformation obtainPermanent() {
        Transformation transformation = Transformation.obtain();
        transformation.permanent = true;
        return transformation;
    }

    /**
     * Shared output buffers; getValues returns valuesCache itself, so its contents change on the
     * next call.
     */
    private float[] valuesCache = new float[9];
    private final float[] pointsBuffer = new float[8];

    // Rotation in degrees [0, 360); when the axes are mirrored the angle is mirrored as well.
    private synchronized float computeRotation(boolean sameAsFlip) {
        // Maps the two reference vectors, then takes the angle of the mapped x axis and the angle
        // of the mapped y axis minus 90, both normalized to [0, 360). If the two angles differ by
        // more than 45 degrees after wrapping to [-180, 180], the axes are mirrored. For example,
        // a scale of -1 on x gives posX 180 and posY 0, a difference of 180, so the matrix counts
        // as flipped and the result is (360 - 180) % 360 = 180, or (540 - 180) % 360 = 0 when
        // sameAsFlip is set.
        System.arraycopy(UNIT_POINTS, 0, pointsBuffer, 0, 8);
        mapPoints(pointsBuffer);
        float dx = pointsBuffer[2] - pointsBuffer[0];
        float dy = pointsBuffer[3] - pointsBuffer[1];

        float dx2 = pointsBuffer[6] - pointsBuffer[4];
        float dy2 = pointsBuffer[7] - pointsBuffer[5];

        float posX = (float) Math.toDegrees(Math.atan2(dy, dx));
        float posY = (float) Math.toDegrees(Math.atan2(dy2, dx2)) - 90;


        posX = posX < 0 ? posX + 360 : posX;
        posY = posY < 0 ? posY + 360 : posY;
        boolean isFlipped = Math.abs(((posY - posX) % 360 + 540) % 360 - 180) > 45;
        if (sameAsFlip) {
            return isFlipped ? (540 - posX) % 360 : posX;
        } else {
            return isFlipped ? (360 - posX) % 360 : posX;
        }
    }

    /**
     * For a mirrored matrix, rotations run the other way, so the delta is subtracted from the
     * mirrored angle instead of added.
     */
    public synchronized float adjustRotation(float deltaRotation) {
        return isFlipped() ? 360 - deltaRotation - getRotation() : deltaRotation + getRotation();
    }

    public Transformation inverted() {
        Transformation transformation = obtain();
        // Guards against the pool handing back this same instance, which would make invert write
        // into its own source.
        if (transformation == this) {
            throw new RuntimeException("Transformation recycle error here: " + DebugUtils.getStackTraceString());
        }
        invert(transformation);

        return transformation;
    }

    public Transformation invertedWithKey(PoolKey poolKey) {
        Transformation transformation = obtainWithKey(poolKey);
        invert(transformation);

        return transformation;
    }

    /**
     * Blends each of the nine matrix entries linearly, with f 0 giving the start and f 1 giving
     * the end. The result is written into the end value's cache array before being copied into
     * this matrix, so the end matrix itself is unchanged.
     */
    public void setInterpolated(Transformation transformation, Transformation transformation1, float f) {
        float[] fArr = transformation.getValues();
        float[] fArr2 = transformation1.getValues();

        for (int i = 0, z = fArr2.length; i < z; i++) fArr2[i] = fArr[i] * (1.0f - f) + fArr2[i] * f;

        setValues(fArr2);
    }

    public void setScaleRotateAt(float scale, float rotDeg, boolean flipped, float[] unitedSrc, float[] unitedPoint) {
        Matrix tmpMat = scratchMatrix;

        if (tmpMat == null) {
            Matrix matrix = new Matrix();
            this.scratchMatrix = matrix;
            tmpMat = matrix;
        } else {
            tmpMat.reset();
        }

        // With one point, setPolyToPoly yields a pure translation that moves unitedSrc onto
        // unitedPoint. Scale and rotation are then applied around that point, with a negative x
        // scale and a mirrored angle when flipped.
        tmpMat.setPolyToPoly(unitedSrc, 0, unitedPoint, 0, 1);
        tmpMat.postScale(flipped ? -scale : scale, scale, unitedPoint[0], unitedPoint[1]);
        tmpMat.postRotate(flipped ? 360 - rotDeg : rotDeg, unitedPoint[0], unitedPoint[1]);
        set(tmpMat);
    }

    public void setPolyTo(float[] src, float[] dst) {
        // The point count is half the dst array length, since each point takes two floats.
        super.setPolyToPoly(src, 0, dst, 0, dst.length / 2);
    }

    private RectParent parent = null;

    @Override
    public void setParent(RectParent parent) {
        this.parent = parent;
    }

    public static class Evaluator implements TypeEvaluator<Transformation> {

        /**
         * Every evaluate call returns this single permanent instance, so callers must copy the
         * value if they keep it past the next call.
         */
        private Transformation current = Transformation.obtainPermanent();

        @Override
        public Transformation evaluate(float f, Transformation startValue, Transformation endValue) {
            current.setInterpolated(startValue, endValue, f);
            return current;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        POOL.discard(this);
    }

    @Override
    public RectParent getParent() {
        return parent;
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void recycle() {
        // For permanent instances this only logs an error and then carries on. A first recycle
        // releases the instance to the pool, and a repeated recycle is logged without releasing
        // again.
        if (permanent) {
            Log.e("IllegalState", "recycle of a permanent Transformation is not allowed with recycle() use forcedRecycle() instead, " + DebugUtils.getStackTraceString());
        }
        if (!recycled) {
            recycled = true;
            POOL.release(this);
        } else {
            Log.e("IllegalState", "recycle twice " + DebugUtils.getStackTraceString());
        }
    }

    @Override
    public void reset() {
        // Clearing the flag lets an instance that is obtained again be recycled once more.
        recycled = false;
        super.reset();
    }

    public synchronized float getRotation() {
        return computeRotation(false);
    }

    public float getScale() {
        // Maps a radius of 1 through the matrix, so a uniform scale of 2 with any rotation yields
        // 2.
        return mapRadius(1);
    }

    public float[] getValues() {
        super.getValues(valuesCache);
        return valuesCache;
    }

    public boolean isFlipped() {
        System.arraycopy(UNIT_POINTS, 0, pointsBuffer, 0, 8);
        mapPoints(pointsBuffer);
        float dx = pointsBuffer[2] - pointsBuffer[0];
        float dy = pointsBuffer[3] - pointsBuffer[1];

        float dx2 = pointsBuffer[6] - pointsBuffer[4];
        float dy2 = pointsBuffer[7] - pointsBuffer[5];

        float posX = (float) Math.toDegrees(Math.atan2(dy, dx));
        float posY = (float) Math.toDegrees(Math.atan2(dy2, dx2)) - 90;

        posX = posX < 0 ? posX + 360 : posX;
        posY = posY < 0 ? posY + 360 : posY;
        return Math.abs(((posY - posX) % 360 + 540) % 360 - 180) > 45;
    }

    private float[] centerBuffer = new float[]{0, 0};

    /**
     * Overwrites dstRect with a rectangle centered on the mapped view center. The unrotated half
     * sizes are saved first, then the rect is rotated by the current rotation to get its bounding
     * box. The view-to-box ratio is the min to fit inside or the max to cover, multiplied by the
     * matrix scale. Example: a 100x50 rect with no rotation, scale 1 and a 200x200 view, fitting
     * inside, gives min(2, 4) = 2 and a 200x100 result.
     */
    public synchronized void fitRectInside(RectF dstRect, Rect viewRect, boolean inside) {
        float scale = this.getScale();
        float rotation = getRotation();
        float halfWidth = dstRect.width() / 2;
        float halfHeight = dstRect.height() / 2;

        Matrix scratchRotation = scratchMatrix;
        if (scratchRotation == null) {
            scratchRotation = new Matrix();
            scratchMatrix = scratchRotation;
        } else {
            scratchRotation.reset();
        }
        scratchRotation.setRotate(rotation);
        scratchRotation.mapRect(dstRect);

        float scaleRatio = (inside ? Math.min(viewRect.width() / dstRect.width(), viewRect.height() / dstRect.height()) : Math.max(viewRect.width() / dstRect.width(), viewRect.height() / dstRect.height())) * scale;

        halfWidth *= scaleRatio;
        halfHeight *= scaleRatio;
        centerBuffer[0] = viewRect.exactCenterX();
        centerBuffer[1] = viewRect.exactCenterY();
        mapPoints(centerBuffer);
        float x = centerBuffer[0];
        float y = centerBuffer[1];
        dstRect.left = x - halfWidth;
        dstRect.top = y - halfHeight;
        dstRect.right = x + halfWidth;
        dstRect.bottom = y + halfHeight;
    }

    /**
     * Keeps the rect axis-aligned: the center is mapped through the matrix and each side is scaled
     * by mapRadius, with transpose swapping which side feeds the width and which feeds the height.
     */
    public void transformRect(RectF dest, boolean transpose) {
        float[] center = new float[]{dest.centerX(), dest.centerY()};
        float halfScaleX = mapRadius(transpose ? dest.height() : dest.width()) / 2;
        float halfScaleY = mapRadius(transpose ? dest.width() : dest.height()) / 2;
        mapPoints(center);
        float centerX = center[0];
        float centerY = center[1];
        dest.set(centerX - halfScaleX, centerY - halfScaleY, centerX + halfScaleX, centerY + halfScaleY);
    }
}
