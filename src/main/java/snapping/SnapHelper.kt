/*
 * Snaps a sprite's position and rotation to configured guides and draws the guides it snapped to.
 * Callers pass candidate x, y or rotation values through the snap methods, which return the
 * adjusted value and record in the snapped flags whether a guide was hit. The preview methods
 * compute the same result without touching those flags. draw reads the flags to decide which guide
 * lines and bounds box to paint. reset clears the flags and offsets between gestures.
 */
package snapping

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import app.geometry.MultiRect
import app.geometry.Transformation
import collections.ArrayHelper
import license.AppContext as AppContext2
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ClampUtils
import ly.img.android.pesdk.utils.ColorUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TransformedVector
import ranges.RangeHelper

class SnapHelper(
    snapRangeInDP: Float,
    snapPaddingInPercentageLeft: Float,
    snapPaddingInPercentageTop: Float,
    snapPaddingInPercentageRight: Float,
    snapPaddingInPercentageBottom: Float,
    snapToHorizontalCenter: Boolean,
    snapToVerticalCenter: Boolean,
    rotationSnapPoints: FloatArray,
    stateHandler: StateHandler
) {
    var offsetX = 0f
        private set
    var offsetY = 0f
        private set

    /**
     * Set only by the snap methods and reset, and read by draw, so guides appear only after a snap
     * call has hit a guide.
     */
    private var snappedX = false
    private var snappedY = false
    private var snappedRotation = false

    private val paddingLeft = snapPaddingInPercentageLeft
    private val paddingTop = snapPaddingInPercentageTop
    private val paddingRight = snapPaddingInPercentageRight
    private val paddingBottom = snapPaddingInPercentageBottom
    private val snapToHorizontalCenter = snapToHorizontalCenter
    private val snapToVerticalCenter = snapToVerticalCenter

    private val density = AppContext2.getResources().displayMetrics.density

    /**
     * Snap distance in pixels, so the same dp value covers the same physical distance on any
     * screen.
     */
    private val snapRange = snapRangeInDP * density

    // Sorted snap points; adds the wrap-around point (min + 360) unless the max already lies next to it
    private val rotationSnapPoints = rotationSnapPoints.let {
        // With an empty array, min 0 and max 360 give 0 + 360 - 360 = 0 < 0.1, so the result stays
        // empty and rotation snapping is disabled.
        val min = ArrayHelper.minOrNull(it) ?: 0f
        val max = (ArrayHelper.maxOrNull(it) ?: 360f)

        // Example: [0, 90, 180, 270] gives 0 + 360 - 270 = 90, so 360 is appended, giving [0, 90,
        // 180, 270, 360]. [0, 360] gives 0, so it is only sorted.
        if (min + 360f - max < 0.1) {
            val tmp = it.clone()
            ArrayHelper.sort(tmp)
            tmp
        } else {
            val tmp = it.copyOf(it.size + 1)
            tmp[tmp.size - 1] = min + 360f
            ArrayHelper.sort(tmp)
            tmp
        }
    }

    /**
     * A NaN or infinite padding turns off that side's guide, which also shrinks the guide count
     * and array size below.
     */
    private val hasPaddingTop = !snapPaddingInPercentageTop.isInfinite() && !snapPaddingInPercentageTop.isNaN()
    private val hasPaddingLeft = !snapPaddingInPercentageLeft.isInfinite() && !snapPaddingInPercentageLeft.isNaN()
    private val hasPaddingRight = !snapPaddingInPercentageRight.isInfinite() && !snapPaddingInPercentageRight.isNaN()
    private val hasPaddingBottom = !snapPaddingInPercentageBottom.isInfinite() && !snapPaddingInPercentageBottom.isNaN()

    /**
     * Each count equals the number of slots the matching compute method fills, so the reused
     * arrays are always exactly full.
     */
    private val horizontalGuideCount = booleanArrayOf(snapToHorizontalCenter, hasPaddingLeft, hasPaddingRight).count { it }
    private val verticalGuideCount = booleanArrayOf(snapToVerticalCenter, hasPaddingTop, hasPaddingBottom).count { it }

    private val hasRotationSnapPoints = this.rotationSnapPoints.isNotEmpty()
    private val hasHorizontalGuides = horizontalGuideCount > 0
    private val hasVerticalGuides = verticalGuideCount > 0

    private val guidePaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        style = Paint.Style.STROKE
        color = ColorUtils.resolveColor(stateHandler, SnapConstants.GUIDE_COLOR, null)
        // Strokes are 1 dp wide, and the dashes below are 3 dp on and 3 dp off.
        strokeWidth = density
    }

    private val rotationPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        style = Paint.Style.STROKE
        color = ColorUtils.resolveColor(stateHandler, SnapConstants.ROTATION_COLOR, null)
        strokeWidth = density
        strokeCap = Paint.Cap.ROUND
        pathEffect = DashPathEffect(floatArrayOf(density * 3f, density * 3f), 0f)
    }

    private val boundsPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        style = Paint.Style.STROKE
        color = ColorUtils.resolveColor(stateHandler, SnapConstants.BOUNDS_COLOR, null)
        strokeWidth = density
        strokeCap = Paint.Cap.ROUND
        pathEffect = DashPathEffect(floatArrayOf(density * 3f, density * 3f), 0f)
    }

    /**
     * One-slot out parameter that the snapValue calls in snapX and snapY fill, read right after
     * each call.
     */
    private val snappedFlag = booleanArrayOf(false)
    private val horizontalPositions = FloatArray(horizontalGuideCount)
    private val verticalPositions = FloatArray(verticalGuideCount)

    fun draw(
        canvas: Canvas,
        spriteVector: TransformedVector,
        spriteRect: MultiRect,
        spriteRectBounds: MultiRect,
        visibleArea: MultiRect
    ) {
        canvas.save()

        // Guides and the rotation line span huge lengths, so clipping keeps them inside the
        // visible area. The matching restore is at the end.
        canvas.clipRect(visibleArea)

        var needBoundsBox = false

        if (snappedX) {
            val areaCX = visibleArea.centerX()
            val bCX = spriteRectBounds.centerX()
            // Width is compared here for the X guide.
            val scaledDown = spriteRectBounds.width - visibleArea.width < 0

            val startPointX: Float
            // Bounds centered within 1 px of the area center draw the guide through that center.
            // Otherwise the side of the center is compared with whether the bounds are narrower
            // than the area. For example, narrower bounds left of center pick the left edge and
            // ask for the bounds box.
            if (Math.abs(bCX - areaCX) <= 1) {
                startPointX = spriteRectBounds.centerX()
            } else if (bCX < areaCX == scaledDown) {
                needBoundsBox = true
                startPointX = spriteRectBounds.left
            } else if (bCX > areaCX != scaledDown) {
                startPointX = 0f
            } else {
                needBoundsBox = true
                startPointX = spriteRectBounds.right
            }

            canvas.drawLine(startPointX, visibleArea.top, startPointX, visibleArea.bottom, guidePaint)
        }

        if (snappedY) {
            val areaCY = visibleArea.centerY()
            val bCY = spriteRectBounds.centerY()
            // Same choice as for X, using height and the top or bottom edge.
            val scaledDown = spriteRectBounds.height - visibleArea.height < 0

            val startPointY: Float
            if (Math.abs(bCY - areaCY) <= 1) {
                startPointY = spriteRectBounds.centerY()
            } else if (bCY < areaCY == scaledDown) {
                needBoundsBox = true
                startPointY = spriteRectBounds.top
            } else if (bCY > areaCY != scaledDown) {
                startPointY = 0f
            } else {
                needBoundsBox = true
                startPointY = spriteRectBounds.bottom
            }

            canvas.drawLine(visibleArea.left, startPointY, visibleArea.right, startPointY, guidePaint)
        }

        if (needBoundsBox) {
            canvas.save()
            // The box is drawn in the sprite's own rotated frame about its center, so it outlines
            // the sprite instead of its axis-aligned bounds.
            canvas.rotate(spriteVector.destinationRotationRaw, spriteRect.centerX(), spriteRect.centerY())
            canvas.drawRect(spriteRect, boundsPaint)
            canvas.restore()
        }

        if (snappedRotation) {
            // Long line through the sprite position along its rotation
            val pts = floatArrayOf(-10000f, 0f, 10000f, 0f)
            Transformation.obtain().apply {
                postRotate(spriteVector.destinationRotationRaw)
                postTranslate(spriteVector.destinationX, spriteVector.destinationY)
                mapPoints(pts)
                recycle()
            }

            canvas.drawLine(pts[0], pts[1], pts[2], pts[3], rotationPaint)
        }

        canvas.restore()
    }

    fun hasOffset(): Boolean {
        return offsetX != 0f || offsetY != 0f
    }

    /**
     * The pixel snap range is turned into degrees at pointDistance, so a handle farther from the
     * center gets a smaller angular range, and that value goes through RangeHelper.coerce with 20.
     * The flag is kept only when keepState is true and the result is exactly one of the snap
     * points.
     */
    fun snapRotation(rotation: Float, pointDistance: Float, keepState: Boolean): Float {
        return if (hasRotationSnapPoints) {
            val pureRotation = ClampUtils.normalizeAngle(rotation)
            val snapRange = RangeHelper.coerce(MathUtils.distanceToDegrees(pointDistance, snapRange), 20f)
            val snapped = MathUtils.snapValue(pureRotation, rotationSnapPoints, snapRange, false)
            snappedRotation = keepState && ArrayHelper.contains(rotationSnapPoints, snapped)
            snapped
        } else {
            rotation
        }
    }

    /**
     * Same computation as snapRotation, but leaves snappedRotation untouched.
     */
    fun previewRotation(rotation: Float, pointDistance: Float): Float {
        return if (hasRotationSnapPoints) {
            val pureRotation = ClampUtils.normalizeAngle(rotation)
            val snapRange = RangeHelper.coerce(MathUtils.distanceToDegrees(pointDistance, snapRange), 20f)
            MathUtils.snapPreview(pureRotation, rotationSnapPoints, snapRange, false)
        } else {
            rotation
        }
    }

    /**
     * Each call overwrites snappedX, so moving out of range clears the X guide on the next draw.
     */
    fun snapX(x: Float, area: MultiRect, spriteRect: MultiRect): Float {
        return if (hasHorizontalGuides) {
            val centerX = MathUtils.snapValue(x, computeHorizontalPositions(area, spriteRect), snapRange, true, snappedFlag)
            snappedX = snappedFlag[0]
            centerX
        } else {
            x
        }
    }

    /**
     * Computes the snapped value for display without changing snappedX.
     */
    fun previewX(x: Float, area: MultiRect, spriteRect: MultiRect): Float {
        return if (hasHorizontalGuides) {
            val centerX = MathUtils.snapPreview(x, computeHorizontalPositions(area, spriteRect), snapRange, true)
            centerX
        } else {
            x
        }
    }

    fun snapY(y: Float, area: MultiRect, spriteRect: MultiRect): Float {
        return if (hasVerticalGuides) {
            val centerY = MathUtils.snapValue(y, computeVerticalPositions(area, spriteRect), snapRange, true, snappedFlag)
            snappedY = snappedFlag[0]
            centerY
        } else {
            y
        }
    }

    /**
     * Computes the snapped value for display without changing snappedY.
     */
    fun previewY(y: Float, area: MultiRect, spriteRect: MultiRect): Float {
        return if (hasVerticalGuides) {
            val centerY = MathUtils.snapPreview(y, computeVerticalPositions(area, spriteRect), snapRange, true)
            centerY
        } else {
            y
        }
    }

    /**
     * Returns the shared horizontalPositions array, sorted, so each call overwrites the previous
     * result. Paddings are fractions of the area's smaller side and give sprite-center positions
     * where a sprite edge meets the padding line. Example: a 1000×500 area at left 0, padding 0.1
     * and a 100 px wide sprite give a left guide at 0 + 50 + 50 = 100 and a right guide at 1000 -
     * 50 - 50 = 900.
     */
    fun computeHorizontalPositions(area: MultiRect, spriteRect: MultiRect): FloatArray {
        val positions = horizontalPositions
        var index = 0

        val smaller = Math.min(area.width, area.height)

        if (hasPaddingLeft) {
            positions[index] = area.left + paddingLeft * smaller + spriteRect.width / 2f
            index++
        }

        if (snapToHorizontalCenter) {
            positions[index] = area.centerX()
            index++
        }

        if (hasPaddingRight) {
            positions[index] = area.left + area.width() - smaller * paddingRight - spriteRect.width / 2f
            index++
        }

        ArrayHelper.sort(positions)

        return positions
    }

    /**
     * Vertical counterpart of computeHorizontalPositions, also reusing one shared array.
     */
    fun computeVerticalPositions(area: MultiRect, spriteRect: MultiRect): FloatArray {
        val positions = verticalPositions
        var index = 0

        val smaller = Math.min(area.width, area.height)

        if (hasPaddingTop) {
            positions[index] = area.top + paddingTop * smaller + spriteRect.height / 2f
            index++
        }

        if (snapToVerticalCenter) {
            positions[index] = area.centerY()
            index++
        }

        if (hasPaddingBottom) {
            positions[index] = area.top + area.height() - smaller * paddingBottom - spriteRect.height / 2f
            index++
        }
        ArrayHelper.sort(positions)

        return positions
    }

    /**
     * Clears every snapped flag, so draw paints nothing until a snap method hits a guide again,
     * and zeroes the offsets so hasOffset returns false.
     */
    fun reset() {
        snappedX = false
        snappedY = false
        snappedRotation = false
        offsetX = 0f
        offsetY = 0f
    }
}
