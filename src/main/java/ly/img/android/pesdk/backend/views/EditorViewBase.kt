/*
 * Shows the editor on a GL surface and routes the user's touches either to canvas zoom and pan or
 * to the editor's layers. After attachState registers the view with showState, copies the canvas
 * matrix and attaches the layers, each GL pass in prepareGlState clears to baseColor and calls
 * renderFrame. renderFrame snapshots uiSafeTransformation into glSafeTransformation and drives
 * roxOperator, which createRoxOperator builds only once both the stage and the image have a size.
 * Touches are mapped through the inverse canvas matrix, and the prev-finger and layerTouched
 * fields carry gesture state from one event to the next.
 */
package ly.img.android.pesdk.backend.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.MotionEvent
import app.geometry.MultiRect
import app.geometry.RectUtils
import app.geometry.Transformation
import gltexture.GlFrameBufferTexture
import kotlin.math.max
import kotlin.math.min
import license.ContainerIds
import license.LicenseGroup
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateModel
import ly.img.android.pesdk.backend.operator.rox.OperationChainRenderer
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.views.abstracts.SurfaceUiView
import ly.img.android.pesdk.utils.ClampUtils
import ly.img.android.pesdk.utils.ClassUtils
import ly.img.android.pesdk.utils.ColorUtils
import ly.img.android.pesdk.utils.PooledTouchEvent

/**
 * EditorViewBase is a class to have an EglSurface on a Screen. With all it's necessary Hooks
 *
 * @property context
 * @property attributeSet
 */
@SuppressWarnings(
  "CAST_NEVER_SUCCEEDS",
  "JavaDefaultMethodsNotOverriddenByDelegation"
)
open class EditorViewBase @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defAttr: Int = 0
) : SurfaceUiView(
  context,
  attributeSet,
  defAttr
), OperationChainRenderer.Listener {
  companion object {
    @Volatile
    private var shouldCapture = false
    @Volatile
    private var useReadPixels = false
    @Volatile
    private var capturedBitmap: Bitmap? = null
    /**
     * The user zoom limit used by handleTouch: 10 * 3 = 30.
     */
    private var maxScale: Float = 10 * 3.toFloat()
  }

  /**
   * baseScale, startPanX and startPanY snapshot zoom and pan when a gesture commits, so later
   * moves are applied relative to that snapshot rather than accumulating.
   */
  private var baseScale: Float = 0f
  private var startPanX: Float = 0f
  private var startPanY: Float = 0f
  private var panX: Float = 0f
  private var panY: Float = 0f
  private var zoom: Float = 1f
  /**
   * Whether the previous event was a one- or two-finger canvas gesture, which lets handleTouch
   * detect the moment a gesture ends.
   */
  private var prevOneFinger = false
  private var prevTwoFinger = false
  /**
   * Set once a layer has received an event, so that a later canvas gesture or tap can send a
   * cancel to it first.
   */
  private var layerTouched = false

  /**
   * Follows the request flag, which renderFrame clears once the save state has no changes left.
   */
  override val allowBackgroundRender: Boolean
    get() = backgroundRenderRequested

  override fun setRenderEnabled(isEnabled: Boolean) {
    // The call passes through only while rendering is already enabled or unsaved changes exist;
    // otherwise it is ignored, including a request to enable.
    if (isRenderEnabled() || editorSaveState.hasChanges()) {
      super.setRenderEnabled(isEnabled)
    }
  }

  open fun resetRender() {
    setRenderEnabled(false)
  }

  private var backgroundRenderRequested = false

  /**
   * Each model is fetched from stateHandler on first use and cached; the typed getters below cast
   * the cached model on every read.
   */
  private val saveState: StateModel<*> by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
  private val editorSaveState: EditorSaveState
    get() = saveState as EditorSaveState
  private val layerList: StateModel<*> by lazy { stateHandler.getStateModel(LayerListSettings::class.java) }
  private val layerListSettings: LayerListSettings
    get() = layerList as LayerListSettings
  private val transform: StateModel<*> by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
  private val transformSettings: TransformSettings
    get() = transform as TransformSettings

  /**
   * This stays null until createRoxOperator succeeds and becomes null again in detachState; every
   * call uses ?. so rendering is skipped meanwhile.
   */
  protected var roxOperator: OperationChainRenderer? = null
  /**
   * The UI side writes uiSafeTransformation; renderFrame copies it into glSafeTransformation, so a
   * frame and captureBitmap both use a single matrix.
   */
  protected var uiSafeTransformation: Transformation = Transformation.obtainPermanent()
  protected var glSafeTransformation: Transformation = Transformation.obtainPermanent()
  protected var stage: Rect = Rect()

  /**
   * These arrays are reused on every pan or zoom move instead of being allocated per event.
   */
  private val focusPoint = FloatArray(2)
  private val offsetPoint = FloatArray(2)

  init {
    setId(ContainerIds.EDITOR)
  }

  fun updateLayerSizes() {
    if (isRenderEnabled()) {
      layerListSettings.lockRead {
        for (layerSettings in this) {
          val layer = layerSettings.layer
          // onAttached is called here for its result, and only layers for which it returns true
          // are resized.
          if (layer.onAttached()) {
            layer.onSizeChanged(stage.width(), stage.height())
          }
        }
      }
    }
  }

  open fun renderFrame() {
    glSafeTransformation.set(uiSafeTransformation)

    // A background render request lapses once there is nothing unsaved.
    if (backgroundRenderRequested && !editorSaveState.hasChanges()) {
      backgroundRenderRequested = false
    }

    // A background pass renders with false and skips both the preview notification and the
    // capture.
    if (backgroundRenderRequested) {
      roxOperator?.render(false)
    } else {
      roxOperator?.render(true)
      showState.onPreviewRendered()
      if (shouldCapture) {
        capturedBitmap = captureBitmap()
      }
    }

  }

  protected fun renderBackground() {
    onRenderBackground()
  }

  fun redraw() {
    invalidate()
  }

  protected fun postRenderCleanup() {
    onRenderCleanup()
  }

  /**
   * The RGBA clear color used by prepareGlState, opaque black until attachState or
   * applyBackgroundColor sets it.
   */
  private var baseColor = floatArrayOf(0f, 0f, 0f, 1f)

  fun applyBackgroundColor(layerListSettings: LayerListSettings) {
    baseColor = layerListSettings.backgroundColorValues
    resetRender()
  }

  fun applyFrameRate(videoState: LoadState) {
    val videoSource = videoState.videoSource
    // The frame rate changes only when both a video source and its format info exist.
    if (videoSource != null) {
      val formatInfo = videoSource.fetchFormatInfo()
      if (formatInfo != null) {
        setFrameRate(formatInfo.frameRate.toFloat())
      }
    }
  }

  open fun handleTouch(eventWrapper: PooledTouchEvent): Boolean {

    // canvas mode flags: 1 = one finger, 2 = two fingers, 4 = tap, 8 = double tap
    val currentOneFinger = showState.hasCanvasMode(1) && eventWrapper.pointerCount() == 1
    val currentTwoFinger = showState.hasCanvasMode(2) && eventWrapper.pointerCount() == 2

    val currentSwipeIn = showState.hasCanvasMode(4) && eventWrapper.isTapDetected
    val currentSwipeOut = showState.hasCanvasMode(8) && eventWrapper.isTapConsumed


    // When a canvas gesture ends but the event is not a gesture, the event is swallowed and never
    // reaches a layer; the flags are reset only on action up.
    if ((prevTwoFinger || prevOneFinger) && !currentTwoFinger && !currentOneFinger) {
      if (eventWrapper.isActionUp) {
        if (layerTouched) {
          layerTouched = false
          showState.notifyCanceledLayerEvent()
        }
        showState.notifyLayerTouchEnd()
        prevOneFinger = false
        prevTwoFinger = false
      }
      return true
    }

    prevOneFinger = currentOneFinger
    prevTwoFinger = currentTwoFinger

    // The branches are checked in priority order: double tap, tap, canvas gesture, and otherwise
    // the current layer.
    when {
      currentSwipeOut -> showState.notifyLayerDoubleTapped()
      currentSwipeIn -> {
        var newCurrentLayerSetting: AbsLayerSettings? = null
        if (layerTouched) {
          layerTouched = false
          showState.notifyCanceledLayerEvent()
        }
        layerListSettings.lockRead {
          val list: MutableList<AbsLayerSettings> = this
          // The list is walked from the last entry to the first, and the first selectable layer
          // that responds wins; if none responds, the selection is cleared to null.
          var i = list.size - 1
          while (i >= 0) {
            val layerSettings = list[i--]

            if (layerSettings.layer.isSelectable && layerSettings.layer.doRespondOnClick(eventWrapper)) {
              newCurrentLayerSetting = layerSettings
              break
            }
          }
        }
        layerListSettings.setSelectedLayer(newCurrentLayerSetting)
      }
      currentOneFinger || currentTwoFinger -> {
        if (layerTouched) {
          layerTouched = false
          showState.notifyCanceledLayerEvent()
        }

        // On commit only the snapshot is taken; moves are measured against it.
        if (eventWrapper.isCommitted) {
          startPanX = panX
          startPanY = panY
          baseScale = zoom
        } else {
          val pointerMove = eventWrapper.computeDiff()
          val scaleFactor = eventWrapper.root.computeDiff()

          val canvasRect = MultiRect.obtain()

          val stageRect = showState.clipCropRect(canvasRect)
          val cropRect = transformSettings.getCropRect()

          val userMinScale = 1f
          val userMaxScale = maxScale
          // Example: with baseScale 2 and a gesture scale of 20, the result of 40 is clamped to
          // 30.
          zoom = ClampUtils.clamp(baseScale * scaleFactor.scale, userMinScale, userMaxScale)

          // Example: a 1000x800 stage and a 2000x1000 crop give scaleX 0.5 and scaleY 0.8, so
          // minAsStage is 0.5 and the crop fits; the 0.001 floor keeps it positive.
          val scaleX = stageRect.width() / cropRect.width()
          val scaleY = stageRect.height() / cropRect.height()
          val minAsStage = max(0.001f, min(scaleX, scaleY))

          val scale = minAsStage * zoom

          // Pan is limited to half the overflow of the scaled crop. At zoom 2 in the example,
          // scale is 1, so maxPanX = (2000 - 1000) / 2 = 500 and maxPanY = 100; at zoom 1 both are
          // 0.
          val maxPanX = ((cropRect.width() * scale - stageRect.width()) / 2f).coerceAtLeast(0f)
          val maxPanY = ((cropRect.height() * scale - stageRect.height()) / 2f).coerceAtLeast(0f)
          panX = ClampUtils.clamp(startPanX - scaleFactor.xDiff, -maxPanX, maxPanX)
          panY = ClampUtils.clamp(startPanY - scaleFactor.yDiff, -maxPanY, maxPanY)

          focusPoint[0] = cropRect.centerX()
          focusPoint[1] = cropRect.centerY()

          // showState places the crop center at the stage center, shifted by the pan.
          offsetPoint[0] = stageRect.centerX() - panX
          offsetPoint[1] = stageRect.centerY() - panY


          showState.applyTransformation(scale, focusPoint, offsetPoint)

          pointerMove.recycle()
          cropRect.recycle()
          stageRect.recycle()
        }
      }
      else -> {
        // Touches that are not canvas gestures go to the current layer, with start and end
        // notifications around them.
        if (eventWrapper.isCommitted) {
          showState.notifyLayerTouchStart()
        }
        val layer = layerListSettings.currentLayer?.layer
        if (layer != null) {
          layerTouched = true
          layer.onMotionEvent(eventWrapper)
        }

        if (eventWrapper.isActionUp) {
          showState.notifyLayerTouchEnd()
        }
      }
    }

    // Every action up ends both the layer and the canvas gesture state.
    if (eventWrapper.isActionUp) {
      layerTouched = false
      prevOneFinger = false
      prevTwoFinger = false
    }

    return true
  }

  open fun applyShowState(editorShowState: EditorShowState) {
    val canvasMatrix = editorShowState.obtainCanvasMatrix()
    uiSafeTransformation.set(canvasMatrix)
    canvasMatrix.recycle()
    resetRender()
  }

  open fun resetView() {
    resetRender()
  }

  /**
   * Renders into an offscreen texture, then selects the crop area; the texture is still ended if
   * rendering throws, and the exception is printed.
   */
  open fun captureBitmap(): Bitmap? {
    val frameBufferTexture = GlFrameBufferTexture()
    frameBufferTexture.setFilter(GLES20.GL_LINEAR)
    frameBufferTexture.setSize(width, height)

    try {
      frameBufferTexture.begin(true, 0)
      roxOperator?.render(true)
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      frameBufferTexture.end()
    }

    val multiRect = MultiRect.obtain()
    val rect = showState.transformCrop(glSafeTransformation, multiRect).round

    val x = rect.left
    // GL rows start at the bottom, so y is flipped: with a stage height of 800 and a rect bottom
    // of 700, y = 100.
    val y = (stage.height() - rect.bottom)
    val width = rect.width()
    val height = rect.height()
    RectUtils.recycleMultiRect(multiRect)
    RectUtils.recycleRect(rect)

    // Either only the crop region or the whole texture is returned; the GL context is released in
    // both cases.
    return (if (useReadPixels) frameBufferTexture.readPixels(x, y, width, height)
    else frameBufferTexture.toBitmap()).also { frameBufferTexture.releaseGlContext() }
  }

  open fun requestBackgroundRender() {
    backgroundRenderRequested = true
  }

  protected fun zoomToFitIfNeeded() {
    // Refits only when the view is at most about unzoomed.
    if (showState.getScale() < 1.01f)
      showState.fitToSettings(true)
  }

  override fun onChanged() {
    resetRender()
  }

  override fun equals(other: Any?): Boolean {
    // Any two instances of the same class compare equal; hashCode matches that.
    return other != null && javaClass == other.javaClass
  }

  override fun hashCode(): Int {
    return javaClass.hashCode()
  }

  public override fun invalidate() {
    super.invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Until showState is fully ready, the canvas is filled with the layer background color;
    // afterwards only layers with willDrawUi draw their UI.
    if (!showState.isFullyReady()) {
      canvas.drawColor(stateHandler.getSettings(LayerListSettings::class.java).backgroundColor)
    }
    layerListSettings.lockRead {
      val size = this.size
      for (i in 0 until size) {
        (this[i].currentLayer as? Renderable?).let { layerPrivate ->
          if (layerPrivate != null && layerPrivate.willDrawUi)
            layerPrivate.onDrawUI(canvas)
        }
      }
    }
  }

  private var aspectRatio = Float.MIN_VALUE

  override fun onSizeChanged(w: Int, h: Int, wo: Int, ho: Int) {
    super.onSizeChanged(w, h, wo, ho)
    // Float.MIN_VALUE marks the ratio as unset, so only the first size counts: 1080x1920 gives
    // 0.5625, and later sizes keep it.
    aspectRatio = if (aspectRatio == Float.MIN_VALUE) w / h.toFloat() else aspectRatio

    stage.set(0, 0, w, h)

    layerListSettings.lockRead {
      for (layerSettings in this) {
        val layer = layerSettings.layer
        layer.onSizeChanged(stage.width(), stage.height())
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Touches are mapped into image space through the inverse canvas matrix; the pooled event is
    // recycled even if handling throws.
    val inverted = uiSafeTransformation.inverted()
    val pooledTouchEvent = PooledTouchEvent.obtainWithMatrix(event, inverted)
    inverted.recycle()
    return try {
      handleTouch(pooledTouchEvent)
    } finally {
      pooledTouchEvent.recycle()
    }
  }

  public override fun postInvalidate() {
    super.postInvalidate()
  }

  override fun createRoxOperator(): Boolean {
    // The chain is built only once the stage has a size and the image rect is wider than 1;
    // otherwise this returns false.
    if (stage.width() > 0 && stage.height() > 0 && showState.imageRect.width() > 1) {
      val operationChain = OperationChainRenderer(stateHandler, false)
      operationChain.setOperations(*showState.roxOperationClasses)
      operationChain.addExportOperations(*ClassUtils.recursiveClassArrayLoad(LicenseGroup.ROOT, RoxOperation::class.java))
      operationChain.setListener(this@EditorViewBase)
      this.roxOperator = operationChain
      return true
    }
    return false
  }

  override fun attachState(stateHandler: StateHandler) {
    // The order here is to register the preview, copy the matrix, set the color, attach the
    // layers, size them and reset rendering.
    super.attachState(stateHandler)
    showState.setPreviewView(this)

    val canvasMatrix = showState.obtainCanvasMatrix()
    uiSafeTransformation.set(canvasMatrix)
    canvasMatrix.recycle()

    baseColor = stateHandler.getSettings(LayerListSettings::class.java).backgroundColorValues

    layerListSettings.lockRead {
      val iterator = iterator()
      val it = iterator;
      while (it.hasNext()) {
        val layerSettings = iterator.next()
        layerSettings.layer.onAttached()
      }
    }

    updateLayerSizes()
    resetRender()
  }

  override fun detachState(stateHandler: StateHandler) {
    super.detachState(stateHandler)
    layerListSettings.lockRead {
      for (layerSettings in this) {
        layerSettings.layer.onDetached()
      }
    }

    // Releases the operator before unregistering the preview from showState.
    roxOperator?.onRelease()
    roxOperator = null

    showState.setPreviewView(null)
  }

  /** Runs [block] on the layer list while it is locked for reading. */
  private inline fun <T> LayerListSettings.lockRead(block: MutableList<AbsLayerSettings>.() -> T): T {
    // The read lock is released in finally, so an exception in block does not leave it held.
    lockForRead()
    try {
      return layerList.block()
    } finally {
      unlockRead()
    }
  }

  /**
   * Disables blending, dithering, culling, sample coverage and polygon offset, then clears to
   * baseColor before rendering the frame.
   */
  override fun prepareGlState() {
    GLES20.glDisable(GLES20.GL_BLEND)
    GLES20.glDisable(GLES20.GL_DITHER)
    GLES20.glDisable(GLES20.GL_CULL_FACE)
    GLES20.glDisable(GLES20.GL_SAMPLE_COVERAGE)
    GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL)

    GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST)

    GlClearScissor.clearScreen(baseColor[0], baseColor[1], baseColor[2], baseColor[3])
    renderFrame()
  }

}
