/*
 * Base for drawable layers that keep a position, rotation, size and fractional pivot, and that may
 * sit inside a parent matrix mapping them into screen space. Setting x, y or the parent matrix
 * marks the cached parent-space position dirty and fires onGeometryChanged. draw rebuilds the
 * transform matrix on each call, concatenates it onto the canvas and lets subclasses paint through
 * drawContent. Size queries pass width and height through the minimum limits, then the parent's
 * mapRadius, then the maximum limits. The matrices and float arrays returned by the getters are
 * reused buffers that are rewritten on every query, so callers must use the results before the
 * next call.
 */
package ui.frame

import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import androidx.core.graphics.ColorUtils
import app.geometry.MultiRect
import app.geometry.Transformation
import license.AppContext as AppContext2
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.MathUtils

abstract class BaseLayer {
    private var tintEnabled = false
    private var tintColor = 0
    private var maxWidth = 0f
    private var maxHeight = 0f
    protected var minWidth = 0f
    private var minHeight = 0f
    protected val density : kotlin.Float
    open var width = 0f
    open var height = 0f
    private var parentMatrix: Transformation? = null
    private var parentMatrixCopy: Transformation? = null
    protected val paint = Paint()
    private val defaultColor: Int
    private var visible = true
    private var rotation = 0f
    /**
     * Pivot as fractions of the layer's size: 0 puts the pivot at the top-left corner and 0.5 puts
     * it at the center.
     */
    private val scale = floatArrayOf(
        0f,
        0f
    )
    private val pivot = floatArrayOf(
        0f,
        0f
    )
    private val scaledSize = floatArrayOf(
        0f,
        0f
    )
    /**
     * Reused matrices that their getters reset and rebuild on every call, so a returned instance
     * must not be kept across calls.
     */
    private val transformMatrix = Transformation.obtainPermanent()
    private val scratchMatrix = Transformation.obtainPermanent()
    private val localMatrix = Transformation.obtainPermanent()
    private val inverseMatrix = Transformation.obtainPermanent()
    private val position = floatArrayOf(
        0f,
        0f
    )
    /**
     * Set by invalidate so that getMappedPosition reruns the parent mapping only after the
     * position or the parent matrix has changed.
     */
    private var positionDirty = true
    private val mappedPosition = floatArrayOf(
        0f,
        0f
    )

    abstract fun drawContent(canvas: Canvas)

    private fun invalidate() {
        positionDirty = true
        onGeometryChanged()
    }

    open fun onGeometryChanged() {}

    /**
     * Used to map rotation into parent space: the value goes through the parent matrix's
     * adjustRotation, or comes back unchanged when no parent matrix is set.
     */
    protected fun mapScalar(value: kotlin.Float): kotlin.Float {
        val matrix = getParentMatrix()
        return matrix?.adjustRotation(value) ?: value
    }

    protected fun mapRadius(value: kotlin.Float): kotlin.Float {
        val matrix = getParentMatrix()
        return matrix?.mapRadius(value) ?: value
    }

    /**
     * Built from the bounded size, which is parent-mapped and clamped, and carried through the
     * local matrix; a new MultiRect is obtained on each read.
     */
    open val rect: MultiRect get() {
        val rect = MultiRect.obtainFromFloats(0f, 0f, getBoundedWidth(), getBoundedHeight())
        getLocalMatrix().mapRect(rect)
        return rect
    }

    /**
     * The caller owns the returned pooled vector and must recycle it, as findLayerAt does.
     */
    fun obtainVectorPos(): TransformedVector {
        val dest = TransformedVector.obtain()
        dest.updateTransformationInt(getTransformMatrix(), 1, 1)
        return dest
    }

    open fun clearTint() {
        setTintEnabled(false)
    }

    protected open fun setTintEnabled(enabled: Boolean) {
        tintEnabled = enabled
    }

    fun setMinHeight(minHeight: kotlin.Float) {
        this.minHeight = minHeight
    }

    fun setMaxHeight(maxHeight: kotlin.Float) {
        this.maxHeight = maxHeight
    }

    fun setMaxWidth(maxWidth: kotlin.Float) {
        this.maxWidth = maxWidth
    }

    /**
     * Each coordinate setter invalidates, so onGeometryChanged fires twice per call.
     */
    open fun setPosition(x: kotlin.Float, y: kotlin.Float) {
        this.x = x
        this.y = y
    }

    /**
     * Rotation and size setters do not invalidate; draw still picks them up because
     * getTransformMatrix and getScaledSize are recomputed on every draw.
     */
    open fun setRotation(rotation: kotlin.Float) {
        this.rotation = rotation
    }

    open fun setSize(width: kotlin.Float, height: kotlin.Float) {
        this.width = width
        this.height = height
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    /**
     * Reads return the parent-mapped coordinate, but writes store the raw local one, so with a
     * parent matrix set, reading x after assigning it does not give back the assigned value.
     */
    open var x: kotlin.Float
        get() = getMappedPosition()[0]
        set(x) {
            getPosition()[0] = x
            invalidate()
        }

    open var y: kotlin.Float
        get() = getMappedPosition()[1]
        set(y) {
            getPosition()[1] = y
            invalidate()
        }

    /**
     * save and restore bracket the concatenated transform so it stays out of the next layer's
     * drawing, and the color filter is set before drawContent so that subclasses drawing with
     * paint get the inversion.
     */
    fun draw(canvas: Canvas) {
        if (!visible) return
        canvas.save()
        canvas.concat(getTransformMatrix())
        paint.colorFilter = if (shouldTint()) INVERT_FILTER else null
        drawContent(canvas)
        canvas.restore()
    }

    /**
     * Inverts only when tinting is on, the default color is not 0, and the luminance gap is under
     * 0.3: with an opaque black default (luminance 0), a tint of luminance 0.2 inverts, while
     * white (luminance 1) does not.
     */
    protected open fun shouldTint(): Boolean {
        return tintEnabled &&
                getDefaultColor() != 0 && (
                kotlin.math.abs(
                    ColorUtils.calculateLuminance(getDefaultColor())
                            - ColorUtils.calculateLuminance(tintColor)
                )
                        < 0.3)
    }

    protected open fun computeHeight(): kotlin.Float {
        return MathUtils.limit(height, minHeight)
    }

    /**
     * Rebuilds the local matrix first, then inverts it into the shared inverse buffer.
     */
    protected fun getInverseMatrix(): Transformation {
        val inverse = inverseMatrix
        getLocalMatrix().invert(inverse)
        return inverse
    }

    /**
     * Uses the raw position and the unmapped pivot, whereas getTransformMatrix uses the mapped
     * position, the mapped rotation and the bounded size.
     */
    protected fun getLocalMatrix(): Transformation {
        val matrix = localMatrix
        matrix.reset()
        matrix.postTranslate(
            getPosition()[0] - getPivot()[0],
            getPosition()[1] - getPivot()[1]
        )
        matrix.postRotate(
            getRotation(),
            getPosition()[0],
            getPosition()[1]
        )
        return matrix
    }

    protected open fun getDefaultColor(): Int {
        return defaultColor
    }

    fun getMinHeight(): kotlin.Float {
        return minHeight
    }

    /**
     * Based on computeWidth and computeHeight, so the pivot is taken before parent mapping and
     * before the max limits.
     */
    protected fun getPivot(): FloatArray {
        pivot[0] = computeWidth() * scale[0]
        pivot[1] = computeHeight() * scale[1]
        return pivot
    }

    protected open fun getPosition(): FloatArray {
        return position
    }

    protected fun getScale(): FloatArray {
        return scale
    }

    open fun getRotation(): kotlin.Float {
        return rotation
    }

    open fun getMappedRotation(): kotlin.Float {
        return mapScalar(getRotation())
    }

    /**
     * Translates so the pivot lands on the mapped (x, y), then rotates about that point: a bounded
     * size of 100 x 40 with scale 0.5 gives a scaled size of (50, 20), so the layer spans
     * x-50..x+50 and y-20..y+20 and turns around its center.
     */
    protected fun getTransformMatrix(): Transformation {
        val matrix = transformMatrix
        matrix.reset()
        matrix.postTranslate(
            x - getScaledSize()[0],
            y - getScaledSize()[1]
        )
        matrix.postRotate(
            getMappedRotation(),
            x,
            y
        )
        return matrix
    }

    protected open fun computeWidth(): kotlin.Float {
        return MathUtils.limit(width, minWidth)
    }

    /**
     * Order: the minHeight limit in computeHeight, then the parent's mapRadius, then the maxHeight
     * limit.
     */
    open fun getBoundedHeight(): kotlin.Float {
        return MathUtils.limit(
            mapRadius(
                computeHeight()
            ), maxHeight
        )
    }

    protected fun getScaledSize(): FloatArray {
        scaledSize[0] = getBoundedWidth() * scale[0]
        scaledSize[1] = getBoundedHeight() * scale[1]
        return scaledSize
    }

    protected open fun getMappedPosition(): FloatArray {
        val result = mappedBuffer
        // Recompute the position in parent space only after it changed.
        if (positionDirty) {
            positionDirty = false
            result[0] = getPosition()[0]
            result[1] = getPosition()[1]
            val matrix = getParentMatrix()
            // Without a parent matrix, the raw position is used as is.
            matrix?.mapPoints(result)
        }
        return result
    }

    /**
     * Subclasses may replace the buffer that the cached mapped position is written to.
     */
    protected open val mappedBuffer: FloatArray
        get() = mappedPosition

    open fun getParentMatrix(): Transformation? {
        return parentMatrix
    }

    /**
     * Recycles the previous inverted copy before replacing it, and invalidates so that the next x
     * or y read remaps the position through the new matrix.
     */
    open fun setParentMatrix(parentMatrix: Transformation?) {
        this.parentMatrix = parentMatrix
        parentMatrixCopy?.recycle()
        parentMatrixCopy = parentMatrix?.inverted()
        invalidate()
    }

    open fun getBoundedWidth(): kotlin.Float {
        return MathUtils.limit(mapRadius(computeWidth()), maxWidth)
    }

    /**
     * Any call turns tinting on; only clearTint turns it off again.
     */
    open fun setTintColor(tintColor: Int) {
        setTintEnabled(true)
        this.tintColor = tintColor
    }

    companion object {
        /**
         * Maps each RGB channel c to 255 - c and keeps alpha unchanged, so a channel value of 200
         * becomes 55.
         */
        protected val INVERT_FILTER = ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
            -1f, 0f, 0f, 0f, 255f,
            0f, -1f, 0f, 0f, 255f,
            0f, 0f, -1f, 0f, 255f,
            0f, 0f, 0f, 1f, 0f))
        )
    }

    /**
     * defaultColor is captured from the freshly created Paint, and density is read once from the
     * app's display metrics at construction.
     */
    init {
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        defaultColor = paint.color
        val metrics = AppContext2.getResources().displayMetrics
        density = metrics.density
    }
}
