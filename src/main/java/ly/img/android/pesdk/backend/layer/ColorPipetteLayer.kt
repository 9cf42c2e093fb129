/*
 * Draws a magnifier-style colour pipette over the preview and moves its sample point in response
 * to touch. The point itself is stored in ColorPipetteState. This layer seeds it at the image
 * centre when no point exists, and clamps it to the transformed crop bounds on activation and on
 * every touch. When drawn, an outer disk is filled with the state's current colour and the state's
 * bitmap is masked into an inner disk. Rings and a crosshair are then added, and their contrast
 * follows the target colour's luminance. Each touch event calls requestReset and schedules a UI
 * redraw.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import app.geometry.MultiRect
import ly.img.android.pesdk.backend.layer.base.TransformAwareLayer
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ClampUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.PooledTouchEvent

class ColorPipetteLayer(stateHandler: StateHandler) : TransformAwareLayer(stateHandler) {
  private val colorPipetteState: ColorPipetteState = stateHandler.getStateModel(ColorPipetteState::class.java)
  /**
   * Pooled rectangle that obtainSampleBounds overwrites on every call, so its values are only
   * valid until the next call.
   */
  private val bounds = MultiRect.obtainPermanent()
  private val bitmapPaint = Paint().apply {
    this.isAntiAlias = true
    this.isFilterBitmap = true
  }
  /**
   * SRC_IN keeps bitmap pixels only where the white circle was already drawn inside the saved
   * layer, which crops the bitmap to a disk.
   */
  private val srcInPaint = Paint().apply {
    this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    this.isAntiAlias = true
    this.isFilterBitmap = false
  }
  private val whitePaint = Paint().apply {
    this.isAntiAlias = true
    this.isFilterBitmap = true
  }
  private val fillPaint = Paint().apply {
    this.style = Paint.Style.FILL
    // The fill colour is replaced in each onDrawUI by the state's current colour.
    this.color = 0x66_FF_FF_FF
    this.isAntiAlias = true
    this.isFilterBitmap = true
  }
  private val crosshairStrokePaint = Paint().apply {
    this.style = Paint.Style.STROKE
    this.strokeWidth = 2 * uiDensity
    this.isAntiAlias = true
    this.isFilterBitmap = true
  }
  private val ringStrokePaint = Paint().apply {
    this.style = Paint.Style.STROKE
    this.strokeWidth = 1 * uiDensity
    this.isAntiAlias = true
    this.isFilterBitmap = true
  }
  /**
   * Pipette position at the start of a drag. The clamping in onMotionEvent shifts it so that any
   * overshoot past the bounds is discarded.
   */
  private var lastSampleX = 0f
  private var lastSampleY = 0f
  /**
   * Time of the last committed event, which opens the 150 ms tap window in onMotionEvent.
   */
  private var lastTouchTime: Long = 0
  private var isLightBackground = false

  /**
   * Every read recolours the shared paint and calls isBackgroundLight, which can flip the
   * hysteresis flag.
   */
  private val crosshairPaint: Paint
    get() = crosshairStrokePaint.apply {
      color = if (isBackgroundLight()) 0x66_00_00_00 else 0x66_FF_FF_FF
    }
  private val ringPaint: Paint
    get() = ringStrokePaint.apply {
      color = if (isBackgroundLight()) 0x29_00_00_00 else 0x29_FF_FF_FF
    }

  /**
   * The crop may have changed while inactive, so a stored point is pulled back inside the current
   * bounds.
   */
  override fun onActivated() {
    super.onActivated()
    obtainSampleBounds().also { bounds ->
      if (colorPipetteState.hasPosition()) {
        colorPipetteState.setPosition(
          ClampUtils.clamp(colorPipetteState.pointX, bounds.left, bounds.right),
          ClampUtils.clamp(colorPipetteState.pointY, bounds.top, bounds.bottom)
        )
      }
    }
  }

  override fun doRespondOnClick(event: PooledTouchEvent): Boolean {
    return false
  }

  override fun onDrawUI(canvas: Canvas) {
    if (colorPipetteState.isActiveLayer) {
      // createSampleBounds hands out a pooled rect, and that rect is recycled after the crosshair
      // is drawn.
      createSampleBounds().let { bounds ->
        val outerRadius = OUTER_RADIUS_DP * uiDensity
        fillPaint.color = colorPipetteState.getCurrentColor()
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), outerRadius, fillPaint)

        val radius = RADIUS_DP * uiDensity
        // The offscreen layer confines the SRC_IN blend to the white circle instead of the whole
        // canvas.
        canvas.saveLayer(bounds, bitmapPaint, Canvas.ALL_SAVE_FLAG)
        whitePaint.color = Color.WHITE
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, whitePaint)
        // The bitmap is scaled into the square bounds, and releaseBitmap runs whether or not
        // acquireBitmap returned one.
        colorPipetteState.acquireBitmap()?.let { bitmap ->
          canvas.drawBitmap(bitmap, null, bounds, srcInPaint)
        }
        colorPipetteState.releaseBitmap()
        canvas.restore()

        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, ringPaint)
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), outerRadius, ringPaint)

        // Crosshair ticks run from 2 dp to 5 dp out from the centre, e.g. 4 px to 10 px at density
        // 2.
        val innerOffset = uiDensity * 2f
        val outerOffset = innerOffset + uiDensity * 3f
        canvas.drawLine(bounds.centerX(), bounds.centerY() - innerOffset, bounds.centerX(), bounds.centerY() - outerOffset, crosshairPaint)
        canvas.drawLine(bounds.centerX(), bounds.centerY() + innerOffset, bounds.centerX(), bounds.centerY() + outerOffset, crosshairPaint)
        canvas.drawLine(bounds.centerX() - innerOffset, bounds.centerY(), bounds.centerX() - outerOffset, bounds.centerY(), crosshairPaint)
        canvas.drawLine(bounds.centerX() + innerOffset, bounds.centerY(), bounds.centerX() + outerOffset, bounds.centerY(), crosshairPaint)
        bounds.recycle()
      }
    }
  }

  override fun onMotionEvent(event: PooledTouchEvent) {
    super.onMotionEvent(event)
    event.root.let { touchEvent ->
      val move = touchEvent.computeDiff()
      obtainSampleBounds().also { bounds ->
        // A short touch with little movement moves the pipette to the touched point
        if (event.isTapDetected && 150L > System.currentTimeMillis() - lastTouchTime && 20 * uiDensity > MathUtils.distance(0f, 0f, move.xDiff, move.yDiff)) {
          // Subtracting the displacement from the current pointer gives the point where the tap
          // began.
          touchEvent.getPoint(0).let { points ->
            colorPipetteState.setPosition(
              ClampUtils.clamp(points[0] - move.xDiff, bounds.left, bounds.right),
              ClampUtils.clamp(points[1] - move.yDiff, bounds.top, bounds.bottom)
            )
          }
        } else {
          // A committed event starts a drag, so the tap timer and the drag origin are recorded
          // here.
          if (event.isCommitted) {
            lastTouchTime = System.currentTimeMillis()
            lastSampleX = colorPipetteState.pointX
            lastSampleY = colorPipetteState.pointY
          } else {
            // Target is the drag origin plus displacement. When clamped, the origin moves by the
            // overshoot, e.g. left 0, origin 10, xDiff -30 gives origin 30 and target 0, so
            // reversing by 10 immediately yields 10.
            var sampleX = lastSampleX + move.xDiff
            var sampleY = lastSampleY + move.yDiff
            if (bounds.left > sampleX) {
              lastSampleX += bounds.left - sampleX
              sampleX = bounds.left
            }
            if (bounds.right < sampleX) {
              lastSampleX += bounds.right - sampleX
              sampleX = bounds.right
            }
            if (bounds.top > sampleY) {
              lastSampleY += bounds.top - sampleY
              sampleY = bounds.top
            }
            if (bounds.bottom < sampleY) {
              lastSampleY += bounds.bottom - sampleY
              sampleY = bounds.bottom
            }
            // Moves halfway from the current point to the target on each event, e.g. current 100
            // and target 200 give 150, which smooths the drag.
            colorPipetteState.setPosition(0.5f * sampleX + colorPipetteState.pointX * 0.5f, 0.5f * sampleY + colorPipetteState.pointY * 0.5f)
          }
        }
        colorPipetteState.requestReset()
        move.recycle()
        touchEvent.recycle()
        postInvalidateUi()
      }
    }
  }

  /**
   * Only seeds the point when none exists yet, and a point already set is kept.
   */
  override fun setImageRect(rect: Rect) {
    if (!colorPipetteState.hasPosition()) {
      colorPipetteState.setPosition(rect.exactCenterX(), rect.exactCenterY())
    }
  }

  override fun isRelativeToCrop() = false

  /**
   * Square of side 2 × RADIUS_DP dp centred on the pipette point. It comes from the pool and must
   * be recycled by the caller.
   */
  private fun createSampleBounds(): MultiRect {
    val sampleBounds = MultiRect.obtainFromFloats(-RADIUS_DP * uiDensity, -RADIUS_DP * uiDensity, RADIUS_DP * uiDensity, RADIUS_DP * uiDensity)
    sampleBounds.setCenter(colorPipetteState.pointX, colorPipetteState.pointY)
    return sampleBounds
  }

  /**
   * Maps the crop into screen space inside the shared rect. Right and bottom are pulled in by one
   * before rounding, so a clamped point lies one unit inside those edges.
   */
  private fun obtainSampleBounds() = bounds.also { sampleBounds ->
    showState.transformCrop(transform, sampleBounds)
    sampleBounds.bottom -= 1f
    sampleBounds.right -= 1f
    sampleBounds.roundInPlace()
  }

  // Luminance of the target colour, with hysteresis so the contrast colour does not flicker
  private fun isBackgroundLight(): Boolean {
    // Rec. 709 luma of the target colour, rounded and scaled to 0..1.
    val rgb = Math.rint(
      (0.2126f * Color.red(colorPipetteState.getTargetColor()) +
          0.7152f * Color.green(colorPipetteState.getTargetColor()) +
          0.0722f * Color.blue(colorPipetteState.getTargetColor())).toDouble()
    ).toFloat() / 255
    // Hysteresis: the flag turns light above 0.7 and dark below 0.3, while mid grey (128 → 0.50)
    // keeps the previous state.
    if (!isLightBackground && rgb > 0.7) {
      isLightBackground = true
    } else if (isLightBackground && rgb < 0.3) {
      isLightBackground = false
    }
    return isLightBackground
  }

  companion object {
    /**
     * Radii in dp, converted to pixels by multiplying with uiDensity.
     */
    const val RADIUS_DP = 45
    const val OUTER_RADIUS_DP = 53
  }
}
