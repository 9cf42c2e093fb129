package ly.img.android.pesdk.backend.layer

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import app.geometry.MultiRect
import app.geometry.Transformation
import license.AppContext as AppContext2
import ly.img.android.pesdk.backend.layer.base.TransformAwareLayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ClampUtils
import ly.img.android.pesdk.utils.ImageUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.TransformedVector
import app.res.ResourceIds
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * @see FocusSettings
 */
open class FocusLayer(stateHandler: StateHandler) : TransformAwareLayer(stateHandler) {

    /**
     *
     * @see setFadeVisible
     */
    private var fadeProgress = 0.0f
    /**
     * This animates from 1 to 0, and fadeProgress scales the stroke alpha. Duration and delay are
     * read once, so later changes to the companion values do not affect this layer.
     */
    private val fadeAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
        duration = focusDuration
        startDelay = focusStartDelay
        addUpdateListener {
            fadeProgress = (it.animatedValue as? Float) ?: 0.0f
            postInvalidateUi()
        }
    }

    /**
     * Use to draw almost everything
     */
    private val strokePaint = Paint().apply {
        style = Paint.Style.STROKE
        // This color already carries alpha, but onDrawUI overwrites the alpha from fadeProgress
        // before any drawing.
        color = 0x60ffffff
        isAntiAlias = true
        isFilterBitmap = true
    }
    /**
     * Used to draw the inner radius
     */
    private val ovalRect = RectF()

    /**
     * The part of the focus the user grabbed, see [hitTest].
     */
    private var grabbedPart = TouchTarget.NONE

    /**
     * @see FocusSettings
     */
    private val focusSettings = stateHandler.getStateModel(FocusSettings::class.java)

    /**
     * The bitmap at the center that indicates you can grab and move the circle.
     */
    private val centerBitmap =
        ImageUtils.decodeBitmap(AppContext2.getAppContext(), ResourceIds.ITEM_ICON)

    /**
     * The handle that indicates you can grab it and use the angle and radius for tilt-shift effect
     */
    private val handleBitmap = ImageUtils.decodeBitmap(AppContext2.getAppContext(), ResourceIds.ITEM_LABEL)

    /**
     * Used for drawing the bitmap
     */
    private val matrix =
        Transformation.obtainPermanent()

    /**
     * Used for drawing the bitmap
     */
    private val bitmapRect = RectF()

    /**
     * The current state of the [FocusSettings] and it´s [TransformedVector] utils.
     */
    private val focusState: TransformedVector =
        TransformedVector.obtain()
    /**
     * A [TransformedVector] util to calculate the new values created by [onMotionEvent]
     */
    private val pendingState: TransformedVector =
        TransformedVector.obtain()

    /**
     * Draws the [centerBitmap] in the middle for the Focus dragging and rotating.
     */
    private fun drawCenterBitmap(
        canvas: Canvas,
        x: Float,
        y: Float,
        rotation: Float,
        radius: Float
    ) {
        canvas.save()

        matrix.reset()
        matrix.setRotate(rotation, x, y)
        canvas.concat(matrix)
        // The half size is capped at the radius, so the icon never grows past a small inner
        // circle.
        val bw = (centerBitmap.width / 2f).coerceAtMost(radius)
        val bh = (centerBitmap.height / 2f).coerceAtMost(radius)
        bitmapRect.set(x - bw, y - bh, x + bw, y + bh)
        canvas.drawBitmap(centerBitmap, null, bitmapRect, strokePaint)
        canvas.restore()
    }

    /**
     * Draws the upper or lower handle bitmap for grabbing the handles and change the angle and radius of the focus.
     */
    private fun drawHandle(
        canvas: Canvas,
        x: Float,
        y: Float,
        rotation: Float,
        scale: Float,
        position: HandlePosition
    ) {
        canvas.save()
        matrix.reset()
        matrix.setRotate(rotation, x, y)

        canvas.concat(matrix)

        when (position) {
            // The handle is placed above the point, offset by the scale distance. Drawing it again
            // rotated by 180 degrees puts its twin on the opposite side.
            HandlePosition.BOTTOM -> bitmapRect.set(
                x - handleBitmap.width / 2f,
                y - handleBitmap.height - scale,
                x + handleBitmap.width / 2f,
                y - scale
            )
            HandlePosition.CENTER -> bitmapRect.set(
                x - handleBitmap.width / 2f,
                y - handleBitmap.height / 2f - scale,
                x + handleBitmap.width / 2f,
                y + handleBitmap.height / 2f - scale
            )
            else -> {
                // Ignore
            }
        }

        canvas.drawBitmap(handleBitmap, null, bitmapRect, strokePaint)

        canvas.restore()
    }

    /**
     * Returns where the given [screenTouchPos] was hit.
     */
    protected fun hitTest(screenTouchPos: FloatArray): TouchTarget {
        // The outer ring is tested first, so a touch near both rings grabs the outer one.
        return if (isNearOuterRing(screenTouchPos)) {
            TouchTarget.OUTER_RADIUS
        } else if (isNearInnerRing(screenTouchPos)) {
            TouchTarget.INNER_RADIUS
        } else {
            TouchTarget.NONE
        }
    }

    /**
     * Returns true if the user clicked near the inner radius of the [focusState]
     */
    protected fun isNearInnerRing(screenTouchPos: FloatArray): Boolean {
        val distance = when (focusSettings.focusMode) {
            // Check for standard radial distance.
            FocusSettings.MODE.RADIAL -> {
                abs(
                    focusState.destinationRadius() - MathUtils.distance(
                        screenTouchPos[0],
                        screenTouchPos[1],
                        focusState.destinationX,
                        focusState.destinationY
                    )
                )
            }

            // Check distance of focus center relative to either of the mirrored lines.
            FocusSettings.MODE.MIRRORED -> {

                // for this we need to reverse rotate the points so that the mirror lines become flat
                val mirrorOffsetRotated = rotatePoints(
                    focusState.destinationX, focusState.destinationY,
                    -focusState.destinationRotationRaw,
                    floatArrayOf(
                        screenTouchPos[0], screenTouchPos[1]
                    )
                )
                // After the counter-rotation both mirror lines are horizontal at centerY ± radius,
                // so only the y distance to each line counts.
                min(
                    abs(mirrorOffsetRotated[1] - focusState.destinationY + focusState.destinationRadius()),
                    abs(mirrorOffsetRotated[1] - focusState.destinationY - focusState.destinationRadius())
                )
            }

            FocusSettings.MODE.LINEAR, FocusSettings.MODE.NO_FOCUS, FocusSettings.MODE.GAUSSIAN -> {
                // There is no inner ring in this mode
                return false
            }
        }

        // The touch radius is given in density-independent units. For example, 24 at density 2
        // accepts touches up to 48 pixels away.
        return focusTouchRadius * uiDensity >= distance
    }

    /**
     * Returns true if the user clicked near the outer radius of the [focusState]
     */
    protected fun isNearOuterRing(touchPos: FloatArray): Boolean {
        // These are the two handle points at ± scale along the rotated axis. The passed array is
        // rotated in place.
        val points = rotatePoints(
            focusState.destinationX,
            focusState.destinationY,
            focusState.destinationRotationRaw,
            floatArrayOf(
                focusState.destinationX,
                focusState.destinationY - focusState.destinationScale(),
                focusState.destinationX,
                focusState.destinationY + focusState.destinationScale()
            )
        )

        val distance2: Float = MathUtils.distance(
            touchPos[0],
            touchPos[1],
            points[0],
            points[1]
        )

        val distance: Float = when (focusSettings.focusMode) {
            // Linear mode has only one handle, the first point, so the second is ignored.
            FocusSettings.MODE.LINEAR -> distance2
            else -> MathUtils.distance(
                touchPos[0],
                touchPos[1],
                points[2],
                points[3]
            ).coerceAtMost(distance2)
        }

        return distance <= focusTouchRadius * uiDensity
    }

    /**
     * For a given [x] and [y] position the given [angle] to rotate the array of given [points]
     */
    @Synchronized
    protected fun rotatePoints(x: Float, y: Float, angle: Float, points: FloatArray): FloatArray {
        // The shared matrix is reused for drawing as well, which is why this method is
        // synchronized and resets the matrix first.
        matrix.reset()
        matrix.setRotate(angle, x, y)
        matrix.mapPoints(points)
        return points
    }

    /**
     * Shows the Ui of the focus. If [visible] is false, the Ui fades out after [focusStartDelay] with a duration
     * of [focusDuration].
     */
    protected fun setFadeVisible(visible: Boolean) {
        if (visible) {
            fadeAnimator.cancel()
            fadeProgress = 1f
        } else {
            // The UI stays fully visible until the delayed fade starts. Cancelling first restarts
            // the delay on each release.
            fadeProgress = 1f
            fadeAnimator.cancel()
            fadeAnimator.start()
        }
        postInvalidateUi()
    }

    /**
     * Updates the [focusState] and [pendingState] from the current image rect and transformation
     */
    private fun updateFocusState() {
        val imageRect = showState.imageRect

        focusState.updateTransformationInt(
            transform,
            imageRect.width(),
            imageRect.height()
        )
        pendingState.updateTransformationInt(
            transform,
            imageRect.width(),
            imageRect.height()
        )
    }

    /**
     * The focus does not react to clicks
     */
    override fun doRespondOnClick(event: PooledTouchEvent): Boolean {
        return false
    }

    /**
     * Only delegates to the super class. The focus state is updated via [updateFocusState] when needed
     */
    override fun syncTransformFromState(state: EditorShowState) {
        super.syncTransformFromState(state)
    }

    protected enum class HandlePosition {
        /**
         * The point to grab to move the focus
         */
        CENTER,

        /**
         * The position for the top and the bottom handles
         */
        BOTTOM
    }

    /**
     * Represents the possible touch target an user can select in the Ui to change the focus.
     */
    protected enum class TouchTarget {
        NONE,
        INNER_RADIUS,
        OUTER_RADIUS
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        return javaClass == other.javaClass
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    /**
     * Always returns false
     */
    override fun isRelativeToCrop(): Boolean {
        return false
    }

    override fun onActivated() {
        super.onActivated()
        postInvalidateUi()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        postInvalidateUi()
    }

    /**
     * Draw the Ui of the focus depending on which [FocusSettings.MODE] is set.
     *
     * **It does not draw any Ui if [FocusSettings.MODE.NO_FOCUS] or [FocusSettings.MODE.GAUSSIAN] is set!**
     */
    override fun onDrawUI(canvas: Canvas) {
        if (!isEnabled || focusSettings.focusMode !in focusModes) return

        updateFocusState()

        // The pending state is overwritten from the settings on every draw, so what is drawn
        // always reflects the stored focus.
        pendingState.setNormalizedSourceValues(
            focusSettings.focusX,
            focusSettings.focusY,
            focusSettings.clampedInnerRadius(),
            focusSettings.clampedOuterRadius(),
            focusSettings.focusAngle
        )

        val x = pendingState.destinationX
        val y = pendingState.destinationY
        val rotation = pendingState.destinationRotationRaw
        val radius = pendingState.destinationRadius()
        val strokeScale = pendingState.destinationScale()

        if (fadeProgress > 0) {
            strokePaint.strokeWidth = 2 * uiDensity
            strokePaint.alpha = (fadeProgress * 128).roundToInt()

            when (focusSettings.focusMode) {
                FocusSettings.MODE.RADIAL -> {
                    ovalRect.set(
                        x + (-radius), y + (-radius),
                        x + radius, y + radius
                    )
                    canvas.drawOval(ovalRect, strokePaint)
                    drawCenterBitmap(canvas, x, y, rotation, radius)
                    val position =
                        HandlePosition.BOTTOM
                    drawHandle(canvas, x, y, rotation, strokeScale, position)
                    drawHandle(canvas, x, y, rotation + 180, strokeScale, position)
                }

                FocusSettings.MODE.MIRRORED -> {
                    // The line half-length is five times the larger view side, so the lines cross
                    // the whole view at any rotation.
                    val a = max(viewRect.width(), viewRect.height()) * 5f

                    val pointsList = floatArrayOf(
                        x - a, y - radius,
                        x + a, y - radius,
                        x - a, y + radius,
                        x + a, y + radius
                    )

                    val points = rotatePoints(x, y, rotation, pointsList)

                    canvas.drawLine(points[0], points[1], points[2], points[3], strokePaint)
                    canvas.drawLine(points[4], points[5], points[6], points[7], strokePaint)
                    drawCenterBitmap(canvas, x, y, rotation, radius)
                    val position =
                        HandlePosition.BOTTOM

                    drawHandle(canvas, x, y, rotation, strokeScale, position)
                    drawHandle(canvas, x, y, rotation + 180, strokeScale, position)
                }

                FocusSettings.MODE.LINEAR -> {

                    val a = max(viewRect.width(), viewRect.height()) * 5f

                    val points = rotatePoints(
                        x, y, rotation,
                        floatArrayOf(
                            x - a, y,
                            x + a, y
                        )
                    )

                    drawCenterBitmap(canvas, x, y, rotation, radius)
                    canvas.drawLine(points[0], points[1], points[2], points[3], strokePaint)
                    val position =
                        HandlePosition.CENTER

                    drawHandle(canvas, x, y, rotation, strokeScale, position)
                }

                FocusSettings.MODE.NO_FOCUS, FocusSettings.MODE.GAUSSIAN -> {
                    // Draw nothing
                }
            }
        }
    }

    /**
     * Handles touch events to move, rotate and resize the focus.
     */
    override fun onMotionEvent(event: PooledTouchEvent) {
        if (!isEnabled || focusSettings.focusMode !in focusModes) {
            return
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                setFadeVisible(true)
            }
            MotionEvent.ACTION_UP -> {
                setFadeVisible(false)
            }
        }

        updateFocusState()

        val root = event.root

        // On the first event of a gesture, the start state is taken from the settings and the
        // grabbed part is decided. Later events work relative to that start state.
        if (event.isCommitted) {
            focusState.setNormalizedSourceValues(
                focusSettings.focusX,
                focusSettings.focusY,
                focusSettings.clampedInnerRadius(),
                focusSettings.clampedOuterRadius(),
                focusSettings.focusAngle
            )

            // Decide what part of the focus the user grabs for movement.
            if (event.pointerCount() == 1) {
                // The grabbed part is re-tested only for single-pointer starts. A multi-pointer
                // start keeps the previous target.
                grabbedPart = hitTest(root.getPoint(0))
                if (
                    grabbedPart == TouchTarget.INNER_RADIUS && focusSettings.focusMode == FocusSettings.MODE.RADIAL
                    || grabbedPart == TouchTarget.OUTER_RADIUS
                ) {
                    // Pinning the gesture center to the focus center makes the angle and distance
                    // differences rotate and scale around the focus.
                    root.setTouchPoint(
                        // x and y of focus center / translate
                        focusState.destinationX,
                        focusState.destinationY
                    )
                }
            }
        } else {
            // Each move starts again from the state at the beginning of the gesture, so the
            // differences are absolute and do not accumulate.
            pendingState.setSourceValues(
                focusState.sourceX,
                focusState.sourceY,
                focusState.sourceRadius(),
                focusState.sourceScale(),
                focusState.sourceRotationRaw
            )

            if (grabbedPart == TouchTarget.INNER_RADIUS && focusSettings.focusMode == FocusSettings.MODE.RADIAL
                || grabbedPart == TouchTarget.OUTER_RADIUS
            ) {
                root.setTouchPoint(
                    // x and y of focus center / translate
                    focusState.destinationX,
                    focusState.destinationY
                )
            }

            val diff = root.computeDiff()

            if (grabbedPart == TouchTarget.OUTER_RADIUS) {
                // Border/outer radius
                pendingState.setDestinationRotation(pendingState.destinationRotationRaw + diff.angleDiff)
                pendingState.setDestinationScaleValue(pendingState.destinationScale() + diff.distanceDiff)

                if (focusSettings.focusMode == FocusSettings.MODE.LINEAR) {
                    // In linear mode the radius stays at half the scale.
                    pendingState.setDestinationRadiusValue(pendingState.destinationScale() / 2)
                }
            } else if (grabbedPart == TouchTarget.INNER_RADIUS) {
                if (focusSettings.focusMode == FocusSettings.MODE.RADIAL) {
                    // Touch radius / blur radius
                    pendingState.setDestinationRadiusValue(pendingState.destinationRadius() + diff.distanceDiff)
                } else if (focusSettings.focusMode == FocusSettings.MODE.MIRRORED) {

                    val offsetRotated = rotatePoints(
                        // x and y of focus center / translate
                        focusState.destinationX,
                        focusState.destinationY,
                        // rotation of the mirror lines / linear mask
                        transform.adjustRotation(-focusState.destinationRotationRaw),
                        floatArrayOf(
                            diff.currentX, diff.currentY,
                            diff.startX, diff.startY
                        )
                    )

                    // Get the delta of the offset touchRadius
                    val offset = if ((offsetRotated[3] < focusState.destinationY) != transform.isFlipped) {
                        offsetRotated[3] - offsetRotated[1]
                    } else {
                        offsetRotated[1] - offsetRotated[3]
                    }

                    // Apply the delta to the touchRadius
                    pendingState.setDestinationRadiusValue(pendingState.destinationRadius() + offset)
                }
            } else {
                // Focus center / translate
                pendingState.translateDestination(
                    diff.xDiff,
                    diff.yDiff
                )
                pendingState.setDestinationRotation(pendingState.destinationRotationRaw + diff.angleDiff)
                pendingState.setDestinationRadiusValue(pendingState.destinationRadius() * diff.scale)
                pendingState.setDestinationScaleValue(pendingState.destinationScale() * diff.scale)

                val crop = showState.transformCrop(
                    transform,
                    MultiRect.obtain()
                )
                // The center is kept inside the crop rect. The start state is shifted by the same
                // amount so later moves do not jump back.
                val clampedX: Float = ClampUtils.clamp(pendingState.destinationX, crop.left, crop.right)
                val clampedY: Float = ClampUtils.clamp(pendingState.destinationY, crop.top, crop.bottom)

                val dx = clampedX - pendingState.destinationX
                val dy = clampedY - pendingState.destinationY
                if (dx != 0f || dy != 0f) {
                    focusState.setDestination(focusState.destinationX + dx, focusState.destinationY + dy)
                }

                pendingState.setDestinationPosition(clampedX, clampedY)

                // The crop rect comes from the MultiRect pool and is returned here.
                crop.recycle()
            }

            focusSettings.setFocus(
                pendingState.relativeSourceX,
                pendingState.relativeSourceY,
                pendingState.sourceRotationRaw,
                pendingState.relativeSourceRadiusValue,
                pendingState.relativeSourceScale
            )

            diff.recycle()
        }

        // The root event is recycled on every path, including the first event of the gesture.
        root.recycle()
        invalidateTransform()
    }

    /**
     * Invalidates the transformation when the image rect changes
     */
    override fun setImageRect(rect: Rect) {
        invalidateTransform()
    }

    companion object {
        /**
         * The delay in ms until the Ui of the focus starts to fade out
         *
         * @see setFadeVisible
         */
        @JvmField
        var focusStartDelay = 2000L

        /**
         * The duration in ms of the fade out animation that starts after [focusStartDelay]
         *
         * @see setFadeVisible
         */
        @JvmField
        var focusDuration = 500L

        /**
         * The mode were this layer does things. For [FocusSettings.MODE.NO_FOCUS] and [FocusSettings.MODE.GAUSSIAN]
         * this layer does nothing.
         */
        private val focusModes = ArrayList<FocusSettings.MODE>().apply {
            // NO_FOCUS and GAUSSIAN are absent from this list, so drawing and touch handling both
            // return early for them.
            add(FocusSettings.MODE.LINEAR)
            add(FocusSettings.MODE.MIRRORED)
            add(FocusSettings.MODE.RADIAL)
        }

        /**
         * The distance from a click (in screen pixels, independent to display density)
         * to a touch target to be registered to this item.
         */
        @JvmField
        var focusTouchRadius = 24f
    }
}
