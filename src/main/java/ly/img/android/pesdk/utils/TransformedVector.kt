/*
 * Keeps a point with rotation, radius and scale in two coordinate spaces, source and destination,
 * linked by a forward transformation and its inverse. Each quantity has a pair of lazy caches, one
 * per side. Writing one side stores the value, marks it clean, and calls its onSet, which marks
 * the opposite side dirty. Reading a dirty side recomputes it from the opposite side's stored
 * value through the matching transformation. updateTransformation swaps the matrices and decides
 * which side stays authoritative. When isAtomic is true, every cache check, recompute and write
 * goes through one reentrant lock, and instances are pooled through the companion ObjectPool.
 */
package ly.img.android.pesdk.utils

import app.geometry.ObjectPool
import app.geometry.RectParent
import app.geometry.Recyclable
import app.geometry.Transformation
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.min

/**
 * This class contains a source and destination [Transformation]s and can be used to transform vectors between the corresponding spaces.
 */
open class TransformedVector(val isAtomic: Boolean = false) : RectParent, Recyclable {
    //region init
    override var parent: RectParent? = null
        set(value) {
            field = value
        }

    /**
     * Reentrant, so locked methods that call other locked methods (setSourceValues into
     * setSourceRadius into setSourceRadiusValue) take the lock again on the same thread instead of
     * deadlocking.
     */
    private val lock = ReentrantLock()

    //region cachedMembers

    private var sourceContextWidth = 1.0
    /**
     * Source context size, 1.0 by default and set only by applyTransformation or reset; used to
     * turn normalized or relative values into source units and back (x by width, y by height,
     * radius and scale by the smaller of the two).
     */
    private var sourceContextHeight = 1.0

    //region cached transformations

    private val transformation = Transformation.obtainPermanent()

    /**
     * transformation maps source values to destination and inverseTransformation maps them back;
     * applyTransformation rebuilds the inverse whenever the forward matrix changes, and the caches
     * below read both.
     */
    private val inverseTransformation = Transformation.obtainPermanent()
    //endregion cached transformations

    private val minContextSize
        get() = min(sourceContextWidth, sourceContextHeight)

    //region cached value
    private val sourceRotationCache: CachedFloat = object : CachedFloat(0f, { destinationRotationCache.isDirty = true }) {
        // Cache pairs are cross-linked: the onSet lambda of each side marks the opposite side
        // dirty, and computeValue rebuilds this side from the opposite side's stored value,
        // ignoring the passed-in current value. It reads the other side's value field directly, so
        // the other side is not refreshed first.
        override fun computeValue(value: Float): Float {
            // Source rotation comes from the destination rotation passed through the inverse
            // matrix's adjustRotation.
            return inverseTransformation.adjustRotation(destinationRotationCache.value)
        }
    }
    private val destinationRotationCache: CachedFloat = object : CachedFloat(0f, { sourceRotationCache.isDirty = true }) {
        override fun computeValue(value: Float): Float {
            // Destination rotation comes from the source rotation passed through the forward
            // matrix.
            return transformation.adjustRotation(sourceRotationCache.value)
        }
    }

    private val sourceRadiusCache: CachedFloat = object : CachedFloat(0f, { destinationRadiusCache.isDirty = true }) {
        override fun computeValue(value: Float): Float {
            // Radius is mapped as a length with mapRadius, so translation in the matrix does not
            // affect it.
            return inverseTransformation.mapRadius(destinationRadiusCache.value)
        }
    }
    private val destinationRadiusCache: CachedFloat = object : CachedFloat(0f, { sourceRadiusCache.isDirty = true }) {
        override fun computeValue(value: Float): Float {
            return transformation.mapRadius(sourceRadiusCache.value)
        }
    }

    /**
     * Scale is mapped with mapRadius exactly like the radius, so both behave as lengths under the
     * transformation.
     */
    private val sourceScaleCache: CachedFloat = object : CachedFloat(0f, { destinationScaleCache.isDirty = true }) {
        override fun computeValue(value: Float): Float {
            return inverseTransformation.mapRadius(destinationScaleCache.value)
        }
    }
    private val destinationScaleCache: CachedFloat = object : CachedFloat(0f, { sourceScaleCache.isDirty = true }) {
        override fun computeValue(value: Float): Float {
            return transformation.mapRadius(sourceScaleCache.value)
        }
    }

    /**
     * updateFromRaw gets this cache's own two-element array, overwrites it with the destination
     * coordinates, maps it in place and returns the same array, so a recompute allocates nothing.
     */
    private val sourcePositionCache: CachedVector<TransformedVector, FloatArray> = CachedVector(
            floatArrayOf(0f, 0f),
            { points ->
                this@TransformedVector.destinationPositionCache.value.copyInto(points)
                // Maps the copied destination point back into source space in place.
                cached_inverseTransformation.mapPoints(points)
                points
            },
            { this@TransformedVector.destinationPositionCache.isDirty = true })

    private val destinationPositionCache: CachedVector<TransformedVector, FloatArray> = CachedVector(
            floatArrayOf(0f, 0f),
            { points ->
                this@TransformedVector.sourcePositionCache.value.copyInto(points)
                // Maps the copied source point into destination space in place.
                cached_transformation.mapPoints(points)
                points
            },
            { this@TransformedVector.sourcePositionCache.isDirty = true })
    //endregion cached value

    //region properties

    private inline val cached_transformation get() = transformation
    /**
     * Aliases of the two matrices used inside the position lambdas.
     */
    private inline val cached_inverseTransformation get() = inverseTransformation

    /**
     * Shorter names for the eight caches; all getters and setters below work through these.
     */
    private val sourcePosition = sourcePositionCache
    private val destinationPosition = destinationPositionCache

    private val sourceRotation = sourceRotationCache
    private val destinationRotation = destinationRotationCache

    private val sourceRadius = sourceRadiusCache
    private val destinationRadius = destinationRadiusCache

    private val sourceScale = sourceScaleCache
    private val destinationScale = destinationScaleCache
    //endregion properties

    private val sourceBuffer = FloatArray(8)
    private val destinationBuffer = FloatArray(8)
    //endregion cachedMembers

    @Suppress("unused")
    val relativeSourceScale: Double
        get() = sourceScale() / minContextSize

    /**
     * Relative values divide by the source context: with a 400x200 context, a source x of 100
     * gives 0.25, and a source scale of 50 gives relativeSourceScale 50 / 200 = 0.25.
     */
    @Suppress("unused")
    val relativeSourceX: Double
        get() = sourcePositionRaw[0] / sourceContextWidth

    @Suppress("unused")
    val relativeSourceY: Double
        get() = sourcePositionRaw[1] / sourceContextHeight

    /**
     * Uses sourceRadiusRaw, the larger of radius and scale, while relativeSourceRadiusValue below
     * uses the radius alone.
     */
    @Suppress("unused")
    val relativeSourceRadius
        get() = sourceRadiusRaw / minContextSize

    @Suppress("unused")
    val relativeSourceRadiusValue
        get() = sourceRadius() / minContextSize

    /**
     * Brings the source position up to date before returning it; if it is dirty it is rebuilt from
     * the destination position through the inverse matrix.
     */
    private val sourcePositionRaw: FloatArray
        get() {
            // With isAtomic the dirty check and recompute run under the lock, so two locked
            // callers cannot both rebuild the same cache at once; otherwise the same steps run
            // unguarded.
            if (isAtomic) {
                lock.withLock {
                    val cache = sourcePosition
                    if (cache.isDirty) {
                        cache.isDirty = false
                        cache.value = cache.updateFromRaw(cache.value)
                    }
                }
            } else {
                val cache = sourcePosition
                if (cache.isDirty) {
                    cache.isDirty = false
                    cache.value = cache.updateFromRaw(cache.value)
                }
            }
            // Returns the cache's own array, not a copy, so later writes to the position show
            // through it.
            return sourcePosition.value
        }

    /**
     * Same as sourcePositionRaw but rebuilds the destination position from the source through the
     * forward matrix.
     */
    private val destinationPositionRaw: FloatArray
        get() {
            if (isAtomic) {
                lock.withLock {
                    val cache = destinationPosition
                    if (cache.isDirty) {
                        cache.isDirty = false
                        cache.value = cache.updateFromRaw(cache.value)
                    }
                }
            } else {
                val cache = destinationPosition
                if (cache.isDirty) {
                    cache.isDirty = false
                    cache.value = cache.updateFromRaw(cache.value)
                }
            }
            return destinationPosition.value
        }

    /**
     * Each coordinate read may trigger a recompute of the whole position.
     */
    val sourceX: Float
        get() = sourcePositionRaw[0]

    val sourceY: Float
        get() = sourcePositionRaw[1]

    /**
     * Returns the larger of source radius and scale, falling back to the other when one is not
     * finite: radius 3 and scale 5 give 5, radius NaN and scale 5 give 5, radius 3 and scale
     * Infinity give 3. When radius is not finite, the scale is returned even if it is not finite
     * either.
     */
    val sourceRadiusRaw: Float
        get() {
            val radiusV = sourceRadius()
            if (!radiusV.isFinite()) {
                return sourceScale()
            } else {
                val scale = sourceScale()
                if (!scale.isFinite()) {
                    return sourceRadius()
                }
            }
            return max(sourceRadius(), sourceScale());
        }

    val destinationX: Float
        get() = destinationPositionRaw[0]

    val destinationY: Float
        get() = destinationPositionRaw[1]

    /**
     * Destination counterpart of sourceRadiusRaw with the same fallback rules.
     */
    val destinationRadiusRaw: Float
        get() {
            val destinationRadiusV = destinationRadius()
            if (!destinationRadiusV.isFinite()) {
                return destinationScale()
            } else {
                val destinationScaleV = destinationScale()
                if (!destinationScaleV.isFinite()) {
                    return destinationRadius()
                }
            }
            return max(destinationRadius(), destinationScale());
        }

    /**
     * Returns the source rotation, rebuilding it from the destination rotation through the inverse
     * matrix when dirty.
     */
    val sourceRotationRaw: Float
        get() {
            if (isAtomic) {
                lock.withLock {
                    val cache = sourceRotation
                    if (cache.isDirty) {
                        cache.isDirty = false
                        cache.value = cache.computeValue(cache.value)
                    }
                }
            } else {
                val cache = sourceRotation
                if (cache.isDirty) {
                    cache.isDirty = false
                    cache.value = cache.computeValue(cache.value)
                }
            }
            return sourceRotation.value
        }

    /**
     * Returns the destination rotation, rebuilding it from the source rotation through the forward
     * matrix when dirty.
     */
    val destinationRotationRaw: Float
        get() {
            if (isAtomic) {
                lock.withLock {
                    val cache = destinationRotation
                    if (cache.isDirty) {
                        cache.isDirty = false
                        cache.value = cache.computeValue(cache.value)
                    }
                }
            } else {
                val cache = destinationRotation
                if (cache.isDirty) {
                    cache.isDirty = false
                    cache.value = cache.computeValue(cache.value)
                }
            }
            return destinationRotation.value
        }

    /**
     * The source scale. This can be set indirect by setting "sourceRadius" too.
     *
     * @param sourceScale The source scale.
     */
    fun setSourceScaleValue(sourceScale: Float) {
        // Stores the value, marks it clean, then onSet marks the destination scale dirty so its
        // next read recomputes through the forward matrix.
        if (isAtomic) {
            lock.withLock {
                val cache = this@TransformedVector.sourceScale
                cache.value = sourceScale
                cache.isDirty = false
                cache.onSet()
            }
        } else {
            val cache = this@TransformedVector.sourceScale
            cache.value = sourceScale
            cache.isDirty = false
            cache.onSet()
        }
    }

    /**
     * Sets the source radius and the source scale, keeping their ratio.
     * The larger of both takes the given value.
     *
     * @param sourceRadius The source radius length
     */
    fun setSourceRadius(sourceRadius: Float) {
        // The ratio is read from the current values, which are refreshed first if dirty. NaN from
        // 0/0 or Infinity from x/0 falls back to 1, so both values then receive the given number.
        var scale = sourceRadius() / sourceScale()

        if (!scale.isFinite()) {
            scale = 1f
        }
        // The larger side takes the new value and the other keeps the ratio: radius 4 and scale 2
        // (ratio 2) set to 10 give radius 10 and scale 5; radius 1 and scale 4 (ratio 0.25) set to
        // 8 give radius 2 and scale 8.
        if (sourceRadius() >= sourceScale()) {
            setSourceRadiusValue(sourceRadius)
            setSourceScaleValue(sourceRadius / scale)
        } else {
            setSourceRadiusValue(scale * sourceRadius)
            setSourceScaleValue(sourceRadius)
        }
    }

    /**
     * The destination Scale. This can be set indirect by setting "destinationRadius" too.
     *
     * @param destinationScale The destination scale.
     */
    fun setDestinationScaleValue(destinationScale: Float) {
        // Mirror of setSourceScaleValue; onSet marks the source scale dirty.
        if (isAtomic) {
            lock.withLock {
                val cache = this@TransformedVector.destinationScale
                cache.value = destinationScale
                cache.isDirty = false
                cache.onSet()
            }
        } else {
            val cache = this@TransformedVector.destinationScale
            cache.value = destinationScale
            cache.isDirty = false
            cache.onSet()
        }
    }

    /**
     * Sets the destination radius and the destination scale, keeping their ratio.
     * The larger of both takes the given value.
     *
     * @param destinationRadius the destination radius
     */
    fun setDestinationRadius(destinationRadius: Float) {
        // Same ratio-keeping rule as setSourceRadius, applied to the destination radius and scale.
        var scale = destinationRadius() / destinationScale()
        if (!scale.isFinite()) {
            scale = 1f
        }
        if (destinationRadius() >= destinationScale()) {
            setDestinationRadiusValue(destinationRadius)
            setDestinationScaleValue(destinationRadius / scale)
        } else {
            setDestinationRadiusValue(scale * destinationRadius)
            setDestinationScaleValue(destinationRadius)
        }
    }

    /**
     * Same as [setDestinationRadius] but does not set the destination scale too.
     *
     * @param radius The destination radius
     */
    fun setDestinationRadiusValue(radius: Float) {
        // Stores the radius only; onSet marks the source radius dirty so it is rebuilt through the
        // inverse matrix.
        if (isAtomic) {
            lock.withLock {
                val cache = destinationRadius
                cache.value = radius
                cache.isDirty = false
                cache.onSet()
            }
        } else {
            val cache = destinationRadius
            cache.value = radius
            cache.isDirty = false
            cache.onSet()
        }
    }

    /**
     * Same as [setSourceRadius] but does not set the source scale too.
     */
    fun setSourceRadiusValue(radius: Float) {
        // Stores the radius only; onSet marks the destination radius dirty.
        if (isAtomic) {
            lock.withLock {
                val cache = sourceRadius
                cache.value = radius
                cache.isDirty = false
                cache.onSet()
            }
        } else {
            val cache = sourceRadius
            cache.value = radius
            cache.isDirty = false
            cache.onSet()
        }
    }

    /**
     * Writes into the existing array in place, then invalidates the source position.
     */
    open fun setDestinationPosition(x: Float, y: Float) {
        if (isAtomic) {
            lock.withLock {
                val cache = destinationPosition
                cache.value[0] = x
                cache.value[1] = y
                cache.isDirty = false
                cache.onSet()
            }
        } else {
            val cache = destinationPosition
            cache.value[0] = x
            cache.value[1] = y
            cache.isDirty = false
            cache.onSet()
        }
    }

    /**
     * Reads the current destination through destinationX and destinationY, which rebuild it from
     * the source if dirty, then adds the offset: (10, 20) moved by (5, -5) becomes (15, 15). The
     * read happens before the lock is taken for the write.
     */
    open fun translateDestination(x: Float, y: Float) {
        val prevX = destinationX
        val prevY = destinationY
        if (isAtomic) {
            lock.withLock {
                val cache = destinationPosition
                cache.value[0] = prevX + x
                cache.value[1] = prevY + y
                cache.isDirty = false
                cache.onSet()
            }
        } else {
            val cache = destinationPosition
            cache.value[0] = prevX + x
            cache.value[1] = prevY + y
            cache.isDirty = false
            cache.onSet()
        }
    }

    /**
     * Set the rotation in destination space.
     * The source rotation is recalculated from it when needed.
     *
     * @param rotation the rotation.
     */
    fun setDestinationRotation(rotation: Float) {
        // onSet marks the source rotation dirty.
        if (isAtomic) {
            lock.withLock {
                val cache = destinationRotation
                cache.value = rotation
                cache.isDirty = false
                cache.onSet()
            }
        } else {
            val cache = destinationRotation
            cache.value = rotation
            cache.isDirty = false
            cache.onSet()
        }
    }

    /**
     * Set the source values. Radius and scale are only set if they are finite.
     */
    open fun setSourceValues(x: Float,
                             y: Float,
                             radius: Float,
                             scale: Float,
                             rotation: Float) {
        // Radius and scale handling: only radius finite rescales both with setSourceRadius,
        // keeping their ratio; only scale finite does the same using the scale as the new larger
        // value; both finite sets each independently; neither leaves them unchanged.
        if (isAtomic) {
            lock.withLock {
                if (radius.isFinite() && !scale.isFinite()) {
                    setSourceRadius(radius)
                } else if (!radius.isFinite() && scale.isFinite()) {
                    setSourceRadius(scale)
                } else if (radius.isFinite() && scale.isFinite()) {
                    setSourceRadiusValue(radius)
                    setSourceScaleValue(scale)
                }

                // Rotation and position are written without a finiteness check, unlike radius and
                // scale. setSource relies on this by passing the current values as defaults.
                setSourceRotation(rotation)
                run {
                    val cache = sourcePosition
                    cache.value[0] = x
                    cache.value[1] = y
                    cache.isDirty = false
                    cache.onSet()
                }
            }
        } else {
            if (radius.isFinite() && !scale.isFinite()) {
                setSourceRadius(radius)
            } else if (!radius.isFinite() && scale.isFinite()) {
                setSourceRadius(scale)
            } else if (radius.isFinite() && scale.isFinite()) {
                setSourceRadiusValue(radius)
                setSourceScaleValue(scale)
            }

            setSourceRotation(rotation)
            run {
                val cache = sourcePosition
                cache.value[0] = x
                cache.value[1] = y
                cache.isDirty = false
                cache.onSet()
            }
        }
    }

    /**
     * Set the destination values of this transformed Vector. Values that are not finite are skipped.
     */
    open fun setDestinationValues(x: Float,
                                  y: Float,
                                  radius: Float,
                                  scale: Float,
                                  rotation: Float) {
        // Same radius and scale branches as setSourceValues, applied to the destination side.
        if (isAtomic) {
            lock.withLock {
                if (radius.isFinite() && !scale.isFinite()) {
                    setDestinationRadius(radius)
                } else if (!radius.isFinite() && scale.isFinite()) {
                    setDestinationRadius(scale)
                } else if (radius.isFinite() && scale.isFinite()) {
                    setDestinationRadiusValue(radius)
                    setDestinationScaleValue(scale)
                }

                // Non-finite rotation is skipped here, unlike in setSourceValues.
                if (rotation.isFinite()) {
                    setDestinationRotation(rotation)
                }

                // x and y are checked separately; a coordinate that is not finite keeps the value
                // stored in the array.
                var invalidated = false
                if (x.isFinite()) {
                    invalidated = true
                    destinationPosition.value[0] = x
                }

                if (y.isFinite()) {
                    invalidated = true
                    destinationPosition.value[1] = y
                }

                // Only when at least one coordinate was written is the position marked clean and
                // the source position invalidated; with both NaN, the position state is untouched.
                if (invalidated) {
                    destinationPosition.isDirty = false
                    destinationPosition.onSet()
                }
            }
        } else {
            if (radius.isFinite() && !scale.isFinite()) {
                setDestinationRadius(radius)
            } else if (!radius.isFinite() && scale.isFinite()) {
                setDestinationRadius(scale)
            } else if (radius.isFinite() && scale.isFinite()) {
                setDestinationRadiusValue(radius)
                setDestinationScaleValue(scale)
            }

            if (rotation.isFinite()) {
                setDestinationRotation(rotation)
            }

            var invalidated = false
            if (x.isFinite()) {
                invalidated = true
                destinationPosition.value[0] = x
            }

            if (y.isFinite()) {
                invalidated = true
                destinationPosition.value[1] = y
            }

            if (invalidated) {
                destinationPosition.isDirty = false
                destinationPosition.onSet()
            }
        }
    }

    /**
     * Normalized inputs are scaled by the source context: with a 400x200 context, normalizedX 0.5
     * gives 200, normalizedY 0.5 gives 100, and normalizedRadius 0.1 gives 0.1 * 200 = 20.
     * Non-finite inputs are skipped, with the same radius and scale branches as setSourceValues.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    open fun setNormalizedSourceValues(normalizedX: Double,
                                       normalizedY: Double,
                                       normalizedRadius: Double,
                                       normalizedScale: Double,
                                       rotation: Float) {
        if (isAtomic) {
            lock.withLock {
                if (normalizedRadius.isFinite() && !normalizedScale.isFinite()) {
                    setSourceRadius((normalizedRadius * minContextSize).toFloat())
                } else if (!normalizedRadius.isFinite() && normalizedScale.isFinite()) {
                    setSourceRadius((normalizedScale * minContextSize).toFloat())
                } else if (normalizedRadius.isFinite() && normalizedScale.isFinite()) {
                    setSourceRadiusValue((normalizedRadius * minContextSize).toFloat())
                    setSourceScaleValue((normalizedScale * minContextSize).toFloat())
                }

                if (rotation.isFinite()) {
                    setSourceRotation(rotation)
                }

                // Each coordinate is stored and invalidates the destination position on its own,
                // so passing only x keeps the stored y.
                if (normalizedX.isFinite()) {
                    sourcePosition.value[0] = (normalizedX * sourceContextWidth).toFloat()
                    sourcePosition.isDirty = false
                    sourcePosition.onSet()
                }

                if (normalizedY.isFinite()) {
                    sourcePosition.value[1] = (normalizedY * sourceContextHeight).toFloat()
                    sourcePosition.isDirty = false
                    sourcePosition.onSet()
                }
            }
        } else {
            if (normalizedRadius.isFinite() && !normalizedScale.isFinite()) {
                setSourceRadius((normalizedRadius * minContextSize).toFloat())
            } else if (!normalizedRadius.isFinite() && normalizedScale.isFinite()) {
                setSourceRadius((normalizedScale * minContextSize).toFloat())
            } else if (normalizedRadius.isFinite() && normalizedScale.isFinite()) {
                setSourceRadiusValue((normalizedRadius * minContextSize).toFloat())
                setSourceScaleValue((normalizedScale * minContextSize).toFloat())
            }

            if (rotation.isFinite()) {
                setSourceRotation(rotation)
            }

            if (normalizedX.isFinite()) {
                sourcePosition.value[0] = (normalizedX * sourceContextWidth).toFloat()
                sourcePosition.isDirty = false
                sourcePosition.onSet()
            }

            if (normalizedY.isFinite()) {
                sourcePosition.value[1] = (normalizedY * sourceContextHeight).toFloat()
                sourcePosition.isDirty = false
                sourcePosition.onSet()
            }
        }
    }

    /**
     * Set the rotation in source space.
     * The destination rotation is recalculated from it when needed.
     *
     * @param rotation the rotation.
     */
    fun setSourceRotation(rotation: Float) {
        if (isAtomic) {
            lock.withLock {
                val cache = sourceRotation
                cache.value = rotation
                cache.isDirty = false
                cache.onSet()
            }
        } else {
            val cache = sourceRotation
            cache.value = rotation
            cache.isDirty = false
            cache.onSet()
        }
    }

    /**
     * Returns the scale of this [TransformedVector] on the destination side.
     *
     * @return the scale.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun destinationScale(): Float {
        // Lazy getter: if the destination scale is dirty it is rebuilt from the stored source
        // scale through the forward matrix before being returned.
        if (isAtomic) {
            lock.withLock {
                val cache = destinationScale
                if (cache.isDirty) {
                    cache.isDirty = false
                    cache.value = cache.computeValue(cache.value)
                }
            }
        } else {
            val cache = destinationScale
            if (cache.isDirty) {
                cache.isDirty = false
                cache.value = cache.computeValue(cache.value)
            }
        }
        return destinationScale.value
    }

    /**
     * Returns the scale of this [TransformedVector] on the source side.
     *
     * @return the scale.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun sourceScale(): Float {
        // Lazy getter: rebuilds the source scale through the inverse matrix when dirty.
        if (isAtomic) {
            lock.withLock {
                val cache = sourceScale
                if (cache.isDirty) {
                    cache.isDirty = false
                    cache.value = cache.computeValue(cache.value)
                }
            }
        } else {
            val cache = sourceScale
            if (cache.isDirty) {
                cache.isDirty = false
                cache.value = cache.computeValue(cache.value)
            }
        }
        return sourceScale.value
    }

    /**
     * Returns the radius of this [TransformedVector] on the source side.
     *
     * @return the source radius.
     */
    fun sourceRadius(): Float {
        // Lazy getter: rebuilds the source radius through the inverse matrix when dirty.
        if (isAtomic) {
            lock.withLock {
                val cache = sourceRadius
                if (cache.isDirty) {
                    cache.isDirty = false
                    cache.value = cache.computeValue(cache.value)
                }
            }
        } else {
            val cache = sourceRadius
            if (cache.isDirty) {
                cache.isDirty = false
                cache.value = cache.computeValue(cache.value)
            }
        }
        return sourceRadius.value
    }

    /**
     * Returns the radius of this [TransformedVector] on the destination side.
     *
     * @return the destination radius.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun destinationRadius(): Float {
        // Lazy getter: rebuilds the destination radius through the forward matrix when dirty.
        if (isAtomic) {
            lock.withLock {
                val cache = destinationRadius
                if (cache.isDirty) {
                    cache.isDirty = false
                    cache.value = cache.computeValue(cache.value)
                }
            }
        } else {
            val cache = destinationRadius
            if (cache.isDirty) {
                cache.isDirty = false
                cache.value = cache.computeValue(cache.value)
            }
        }
        return destinationRadius.value
    }

    /**
     * Sets the transformation and the source context size.
     */
    open fun updateTransformationInt(transformation: Transformation?,
                                     contextWidth: Int,
                                     contextHeight: Int) {
        // Converts the Int sizes to Double and delegates.
        updateTransformation(transformation, contextWidth.toDouble(), contextHeight.toDouble())
    }

    /**
     * Sets the transformation and the source context size.
     */
    open fun updateTransformationFloat(transformation: Transformation?,
                                       contextWidth: Float,
                                       contextHeight: Float) {
        // Converts the Float sizes to Double and delegates.
        updateTransformation(transformation, contextWidth.toDouble(), contextHeight.toDouble())
    }

    /**
     * Sets the transformation and the source context size.
     */
    open fun updateTransformation(transformation: Transformation? = null,
                                  contextWidth: Double = 1.0,
                                  contextHeight: Double = 1.0) {
        // With isAtomic, the matrix swap and dirty-flag updates run under one lock, so no locked
        // read sees a new matrix with old flags.
        if (isAtomic) {
            lock.withLock {
                applyTransformation(transformation, contextWidth, contextHeight)
            }
        } else {
            applyTransformation(transformation, contextWidth, contextHeight)
        }
    }

    /**
     * This method sets the [cached_transformation] and invalidates the destination members whose source members are valid.
     */
    private fun applyTransformation(transformation: Transformation?, contextWidth: Double, contextHeight: Double) {
        // A null transformation resets the forward matrix; otherwise it is copied into the cached
        // instance rather than kept by reference.
        sourceContextWidth = contextWidth
        sourceContextHeight = contextHeight
        if (transformation == null) {
            this.transformation.reset()
        } else {
            this.transformation.set(transformation)
        }

        // The inverse must be rebuilt after the forward matrix changes, because source-side
        // recomputes read inverseTransformation.
        this.transformation.invert(inverseTransformation)

        // Decides which side survives the new matrix. If the source is clean (it was set or read),
        // the destination is marked dirty and rebuilt from it. If the source is dirty (the
        // destination was set last), the destination is marked clean and the source is later
        // rebuilt through the new inverse. If both were dirty, the destination becomes clean with
        // its stored value.
        destinationRadiusCache.isDirty = !sourceRadiusCache.isDirty
        destinationScaleCache.isDirty = !sourceScaleCache.isDirty
        destinationPositionCache.isDirty = !sourcePositionCache.isDirty
        destinationRotationCache.isDirty = !sourceRotationCache.isDirty
    }

    //region pool
    companion object : ObjectPool<TransformedVector>(1000, { TransformedVector() }) {
        // @JvmStatic exposes obtain as a static method to Java callers. The pool's factory calls
        // the constructor with the default isAtomic false, so pool-created instances are
        // non-atomic.
        @JvmStatic
        override fun obtain(): TransformedVector = super.obtain()
    }

    @Suppress("JoinDeclarationAndAssignment")
    override fun recycle() {
        // Hands this instance back to the companion pool through release.
        Companion.release(this)
    }

    /**
     * Adds nothing to the inherited release handling.
     */
    override fun onRelease() {
        super.onRelease()
    }

    @Suppress("ProtectedInFinal")
    protected fun finalize() {
        // When the garbage collector finalizes an instance, it is passed to the pool's discard.
        Companion.discard(this)
    }

    //endregion pool
    override fun reset() {
        // Returns a reused instance to its initial state: both matrices reset, no rotation offset,
        // a 1x1 context.
        inverseTransformation.reset()
        transformation.reset()
        rotationOffset = null
        sourceContextWidth = 1.0
        sourceContextHeight = 1.0

        // All eight caches are marked dirty, so the next read of either side recomputes it through
        // the reset matrices from the opposite side's stored value.
        sourceRadiusCache.isDirty = true
        sourceScaleCache.isDirty = true
        sourcePositionCache.isDirty = true
        sourceRotationCache.isDirty = true
        destinationRadiusCache.isDirty = true
        destinationScaleCache.isDirty = true
        destinationPositionCache.isDirty = true
        destinationRotationCache.isDirty = true
    }

    override fun toString(): String {
        // Reading the Raw properties here recomputes any dirty cache, so building the string can
        // change cache state.
        return "TransformedVector(sourceContextWidth=$sourceContextWidth, sourceContextHeight=$sourceContextHeight, transformation=$transformation, sourceRotationRaw=$sourceRotationRaw, destinationRotationRaw=$destinationRotationRaw, sourceRadiusRaw=$sourceRadiusRaw, destinationRadiusRaw=$destinationRadiusRaw, sourcePositionRaw=$sourcePositionRaw, destinationPositionRaw=$destinationPositionRaw)"
    }

    //endregion

    protected abstract inner class CachedFloat(
        var value: Float,
        val onSet: () -> Unit
    ) {
        /**
         * Starts dirty, so both sides of a fresh instance are dirty until one is set.
         */
        var isDirty = true

        /**
         * Receives the current value; the six overrides in this class ignore it and read the
         * opposite cache.
         */
        abstract fun computeValue(value: Float): Float
    }

    /**
     * updateFromRaw receives the current value and returns the value to store; the position
     * lambdas fill and return the same array.
     */
    protected inner class CachedVector<R, T : Any>(
        var value: T,
        val updateFromRaw: (T) -> T,
        val onSet: () -> Unit
    ) {
        var isDirty = true
    }

    /**
     * Sets the source position and rotation.
     */
    open fun setSource(x: Float = sourceX, y: Float = sourceY, rotation: Float = sourceRotationRaw) {
        // Default arguments are evaluated at the call, so omitted x, y or rotation keep their
        // current values, each refreshed first if dirty. NaN radius and scale make setSourceValues
        // leave both untouched.
        setSourceValues(x, y, Float.NaN, Float.NaN, rotation)
    }

    /**
     * When null, setSourceFromPoint uses the point unchanged.
     */
    private var rotationOffset: Transformation? = null

    /** The matrix setSourceFromPoint maps a point through, such as an element's inverse local matrix. */
    fun setRotationOffset(offset: Transformation?) {
        // Stores the reference only; later changes to the passed matrix affect the mapping.
        rotationOffset = offset
    }

    fun setSourceFromPoint(x: Float, y: Float) {
        // Maps a fresh two-element array in place through the offset, if any, then sets it as the
        // source position. Rotation comes from setSource's default, the current source rotation.
        val point = floatArrayOf(x, y)
        rotationOffset?.mapPoints(point)
        setSource(point[0], point[1])
    }

    /**
     * Sets the destination position, radius and rotation. Values that are not finite are skipped.
     */
    open fun setDestination(x: Float = Float.NaN, y: Float = Float.NaN, radius: Float = Float.NaN, rotation: Float = Float.NaN) {
        // Scale is always NaN here, so a finite radius goes through setDestinationRadius and keeps
        // the radius-to-scale ratio.
        setDestinationValues(x, y, radius, Float.NaN, rotation)
    }

    /**
     * Sets the source values relative to the source context size.
     */
    open fun setNormalizedSource(normalizedX: Double, normalizedY: Double, normalizedRadius: Double, rotation: Float) {
        // Scale is always NaN, so a finite normalized radius rescales radius and scale together
        // through setSourceRadius.
        setNormalizedSourceValues(normalizedX, normalizedY, normalizedRadius, Double.NaN, rotation)
    }

    fun setNormalizedSourceRadius(value: Double) {
        // Scales by the smaller context side: a 400x200 context and value 0.25 give 50, applied
        // with the ratio-keeping setSourceRadius.
        setSourceRadius((value * minContextSize).toFloat())
    }
}
