/*
 * Holds the editor's display state: the view size, the visible stage area, the image bounds and
 * the canvas Transformation that maps the crop rect into the view, and reports each change through
 * notifyChanged events named "EditorShowState.*". A crop rect from TransformSettings is fitted
 * into the visible rect (sizeRect with its bottom cut at the stage overlap) by working out a scale
 * and two centers, which are then either applied at once or animated by a ValueAnimator whose
 * listener applies the exact target when the run ends. The canvas transformation is created on
 * first request by obtainCanvasTransformation or obtainCanvasMatrix. Once the source size and the
 * view size are known, a load-state change sets the image rect and refits the crop on the main
 * thread. The ready, preview-ready and resumed flags are set by callers and read through the is*
 * methods.
 */
package ly.img.android.pesdk.backend.model.state

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import app.geometry.MultiRect
import app.geometry.Transformation
import license.OperationRegistry
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.views.EditorViewBase
import ly.img.android.pesdk.utils.ClassUtils.recursiveClassArrayLoad
import ly.img.android.pesdk.utils.ThreadUtils
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

class EditorShowState : ImglyState() {
    private var previewSuspended = false

    companion object {
        /**
         * Initial value for canvasMode in every new instance; hasCanvasMode reads it as a bit set.
         */
        @JvmField
        var defaultCanvasMode = 15
    }

    private var ready = false
    private var previewReady = false
    private var canvasTransformation: Transformation? = null
    private var transformAnimator: ValueAnimator? = null
    private var initialized = false
    private var imageIsPng = false
    private var layerTouching = false
    private var resumed = false
    private var layerEditing = false
    /**
     * Y limit of the visible area; zero or below leaves the visible rect uncut, so -1 means there
     * is no overlap.
     */
    private var stageOverlapY = -1
    /**
     * Reused buffers for fitCropRectToView; animateTransformation copies them into the listener,
     * so refilling them later does not move a pending end position.
     */
    private val sourceCenter = floatArrayOf(0f, 0f)
    private val destinationCenter = floatArrayOf(0f, 0f)
    private val transformAnimatorListener = TransformAnimatorListener()
    private var scale = 1f
    private var canvasMode = defaultCanvasMode

    /**
     * Starts as the unit rect and is reset to the image rect by onLoadStateChanged.
     */
    private val permanentCropRect = MultiRect.obtainPermanentFromFloats(0f, 0f, 1f, 1f)
    val sizeRect = Rect()
    private val tmpRect = Rect()

    private var previewViewRef: WeakReference<EditorViewBase?> = WeakReference<EditorViewBase?>(null)

    private val transformSettings: TransformSettings by lazy {
        getState(TransformSettings::class.java)
    }

    private val loadState: LoadState by lazy {
        getState(LoadState::class.java)
    }

    /**
     * Called on each animation frame: the evaluator's current value replaces the canvas
     * transformation, then listeners are told to redraw.
     */
    private fun applyAnimatedTransformation(animation: ValueAnimator) {
        canvasTransformation = animation.animatedValue as Transformation
        notifyChanged("EditorShowState.TRANSFORMATION")
    }

    /**
     * Returns the shared tmpRect, so the result is overwritten by the next call.
     */
    private fun getVisibleRect(): Rect {
        return getClippedRect(tmpRect)
    }

    /** Whether the editor is open: from its first start until it hands its result back. */
    var isEditorOpen = false
        private set

    fun markOpened() {
        isEditorOpen = true
    }

    fun markClosed() {
        isEditorOpen = false
    }

    fun notifyShutdown() {
        notifyChanged(
            "EditorShowState.SHUTDOWN"
        )
    }

    /**
     * The animator is created once and reused with new start and end values; the listener gets the
     * target scale and copies of both positions so that onAnimationEnd can set the final state
     * through applyTransformation.
     */
    fun animateTransformation(
        startDelay: Int, duration: Int, targetScale: Float,
        sourcePos: FloatArray,
        destinationPos: FloatArray
    ) {
        // Cancelling fires the listener's onAnimationCancel, so the earlier run does not apply its
        // end; the flag is cleared again below before the restart.
        transformAnimator?.cancel()
        val start: Transformation = Transformation.obtainFrom(canvasTransformation)
        val end: Transformation = Transformation.obtain().apply {
            setScaleRotateAt(
                targetScale, 0f, false,
                sourcePos, destinationPos
            )
        }
        if (transformAnimator == null) {
            val timeAnimator = ValueAnimator.ofObject(Transformation.EVALUATOR, start, end)
            timeAnimator.addUpdateListener { animation: ValueAnimator ->
                this.applyAnimatedTransformation(
                    animation
                )
            }
            timeAnimator.addListener(transformAnimatorListener)
            transformAnimator = timeAnimator
        } else {
            transformAnimator!!.setObjectValues(start, end)
        }
        transformAnimatorListener.setCancelled(false)
        transformAnimatorListener.setTargetScale(targetScale)
        sourcePos.copyInto(transformAnimatorListener.getStartValues())
        destinationPos.copyInto(transformAnimatorListener.getEndValues())
        transformAnimator?.let { animator ->
            animator.startDelay = startDelay.toLong()
            animator.duration = duration.toLong()
            animator.start()
        }
    }

    /**
     * Creates the stored transformation on first use and fits it to the current TransformSettings,
     * then returns a Transformation obtained from it rather than the stored instance.
     */
    fun obtainCanvasTransformation(): Transformation {
        if (canvasTransformation == null) {
            canvasTransformation = Transformation.obtainPermanent()
            applyTransformSettings(transformSettings)
        }
        return Transformation.obtainFrom(canvasTransformation)
    }

    fun notifyPreviewDirty() {
        notifyChanged(
            "EditorShowState.PREVIEW_DIRTY"
        )
    }

    /**
     * The matrix from obtainCanvasMatrix is recycled in finally, so it is returned to the pool
     * even if mapping throws.
     */
    fun computeCropRect(): MultiRect {
        val canvasTransformation = obtainCanvasMatrix()
        try {
            return getState(TransformSettings::class.java).mapCropRect(
                MultiRect.obtain(),
                canvasTransformation
            )
        } finally {
            canvasTransformation.recycle()
        }
    }

    fun setReady() {
        ready = true
        notifyChanged(
            "EditorShowState.IS_READY"
        )
    }

    /**
     * Starts from the crop matrix and post-concatenates the canvas transformation, so the crop is
     * applied first and the view fit second; the caller must recycle the result, as
     * computeCropRect does.
     */
    fun obtainCanvasMatrix(): Transformation {
        if (canvasTransformation == null) {
            canvasTransformation = Transformation.obtainPermanent().apply {
                reset()
            }
            applyTransformSettings(transformSettings)
        }
        val result = transformSettings.cropMatrix
        result.postConcat(canvasTransformation)
        return result
    }

    fun markInitialized() {
        initialized = true
    }

    /**
     * Check the given [transformSettings] instance and change parameters on the
     * internally used [Transformation] instance to match with the given
     * [TransformSettings] delta.
     *
     * @param transformSettings The settings for matching state
     */
    fun applyTransformSettings(transformSettings: TransformSettings?) {
        // Fits the current crop rect to the view at once, using the selected layer's scale, and
        // then recycles the rect; a null argument throws a NullPointerException.
        transformSettings!!.getCropRect().also {
            fitCropRectToView(it, layerScale, false)
        }.recycle()

    }

    /**
     * This Animate the actual Canvas Transformation to the given [cropRect] into the given
     * [targetRect].
     *
     * @param cropRect    The crop Rect on the scaled image
     * @param scale       The current scale factor of the image
     * @param withAnimate If it should be set or animated
     */
    fun fitCropRectToView(cropRect: MultiRect, scale: Float, withAnimate: Boolean) {
        // The scale is the smaller of the width and height fits: with a visible rect of 1000x800,
        // a crop of 2000x1000 and scale 1, ts is 0.5 and tw is 0.8, so the ratio 0.5 makes the
        // crop's width fill the view.
        cropRect.run {
            val maxOccupationSpace = getVisibleRect()

            val ts = maxOccupationSpace.width() / (width() * scale)
            val tw = maxOccupationSpace.height() / (height() * scale)
            // The floor keeps the ratio above zero, for example when the visible rect has no width
            // or height.
            @Suppress("MagicNumber")
            val ratio = max(min(ts, tw), 0.0001F)
            // The source is the crop center in image coordinates and the destination is the center
            // of the visible rect; the transformation moves one onto the other.
            this@EditorShowState.sourceCenter[0] = centerX()
            this@EditorShowState.sourceCenter[1] = centerY()
            this@EditorShowState.destinationCenter[0] = maxOccupationSpace.centerX().toFloat()
            this@EditorShowState.destinationCenter[1] = maxOccupationSpace.centerY().toFloat()
            @Suppress("MagicNumber")
            if (withAnimate) {
                // Waits 200 ms, then animates for 500 ms.
                animateTransformation(
                    200,
                    500,
                    ratio,
                    sourceCenter, destinationCenter
                )
            } else {
                applyTransformation(
                    ratio,
                    sourceCenter, destinationCenter
                )
            }
        }
    }

    fun fitCropRect(cropRect: MultiRect, withAnimate: Boolean) {
        val layerScale = layerScale
        fitCropRectToView(cropRect, layerScale, withAnimate)
    }

    /**
     * True for PNG sources or while a layer is being touched.
     */
    val isLayerTransforming: Boolean
        get() = imageIsPng || layerTouching


    fun setCanvasMode(canvasMode: Int) {
        this.canvasMode = canvasMode
        notifyChanged(
            "EditorShowState.CANVAS_MODE"
        )
    }

    /**
     * Builds the crop rect from TransformSettings and fits it, animating only when scrollToFit is
     * true.
     */
    fun fitToSettings(scrollToFit: Boolean) {
        transformSettings.apply {
            val cropRect = MultiRect.obtain()
            computeMultiRect(cropRect).also {
                fitCropRectToView(it, layerScale, scrollToFit)
            }.recycle()
        }
    }

    fun transformCropRect(dest: MultiRect?): MultiRect {
        return getState(TransformSettings::class.java).computeMultiRect(dest!!)
    }

    fun setPreviewView(editorPreviewView: EditorViewBase?) {
        previewViewRef = WeakReference(editorPreviewView)
    }

    val previewView: EditorViewBase?
        get() {
            return previewViewRef.get()
        }

    /**
     * Stores the flag as given; resume clears it again.
     */
    fun setPreviewSuspended(flushPreview: Boolean) {
        previewSuspended = flushPreview
    }

    fun isLayerEditing(): Boolean {
        return layerEditing
    }

    /**
     * Takes a width and height, not a right and bottom: (10, 20, 100, 50) gives the rect 10,20 to
     * 110,70. Returns this so calls can be chained.
     */
    fun setSize(left: Int, top: Int, width: Int, height: Int): EditorShowState {
        sizeRect.set(left, top, width + left, height + top)

        notifyChanged(
            "EditorShowState.CHANGE_SIZE"
        )
        return this
    }

    /**
     * A 1x1 placeholder until onLoadStateChanged sets the real bounds.
     */
    var imageRect = Rect(0, 0, 1, 1)
        private set
        get() {
            // Only reads made off the main thread fill it from the source size; on the main thread
            // the placeholder stays until a load-state change replaces it.
            if (field.width() <= 1 && !ThreadUtils.isMainThread) {
                field = Rect(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)
            }
            return field
        }

    fun setStageOverlap(stageOverlapY: Int) {
        this.stageOverlapY = stageOverlapY
        notifyChanged(
            "EditorShowState.STAGE_OVERLAP"
        )
    }

    fun getPermanentCropRect() = permanentCropRect

    /**
     * Cancelling first keeps a running animation from overwriting this result when it ends; if no
     * canvas transformation exists yet, only the scale is stored.
     */
    fun applyTransformation(compatScale: Float, source: FloatArray, target: FloatArray) {
        transformAnimator?.cancel()
        scale = compatScale
        canvasTransformation?.setScaleRotateAt(scale, 0f, false, source, target)
        notifyChanged(
            "EditorShowState.TRANSFORMATION"
        )
    }

    /**
     * The selected layer's scale, or 1 when no layer is selected.
     */
    val layerScale: Float
        get() = getState(LayerListSettings::class.java).selectedLayer?.scale ?: 1f

    fun notifyUiOverlayInvalid() {
        notifyChanged(
            "EditorShowState.UI_OVERLAY_INVALID"
        )
    }

    /**
     * Loaded again from the registry on every access.
     */
    val roxOperationClasses: Array<Class<out RoxOperation>>
        get() = recursiveClassArrayLoad(OperationRegistry.operations, RoxOperation::class.java)

    fun getScale(): Float {
        return scale
    }

    fun getSizeHeight(): Int {
        return sizeRect.height()
    }

    fun getSizeWidth(): Int {
        return sizeRect.width()
    }

    fun transformCrop(
        transformation: Transformation?,
        dest: MultiRect?
    ): MultiRect {
        return getState(TransformSettings::class.java).mapCropRect(
            dest!!,
            transformation!!
        )
    }

    /**
     * Example: with sizeRect (0,100)-(1080,1900) and stageOverlapY 1500, the bottom becomes 1500
     * and the move to the origin gives (0,0)-(1080,1400).
     */
    fun getClippedRect(
        rect: Rect
    ): Rect {
        rect.set(sizeRect)
        if (stageOverlapY > 0) {
            rect.bottom = min(sizeRect.bottom, stageOverlapY)
        }
        rect.offsetTo(0, 0)
        return rect
    }

    /**
     * Same clipping as getClippedRect, written into a MultiRect.
     */
    fun clipCropRect(rect: MultiRect): MultiRect {
        rect.set(sizeRect)

        if (stageOverlapY > 0) {
            rect.setBottom(min(sizeRect.bottom, stageOverlapY).toFloat())
        }
        rect.offsetTo(0f, 0f)
        return rect
    }

    /**
     * PREVIEW_IS_READY is sent only for the first render; PREVIEW_RENDERED is sent for every
     * render.
     */
    fun onPreviewRendered() {
        if (!previewReady) {
            previewReady = true
            notifyChanged(
                "EditorShowState.PREVIEW_IS_READY"
            )
        }
        notifyChanged(
            "EditorShowState.PREVIEW_RENDERED"
        )
    }

    /**
     * True only if every bit of the argument is set: with canvasMode 5, asking for 4 gives true
     * and asking for 6 gives false.
     */
    fun hasCanvasMode(canvasMode: Int): Boolean {
        return (this.canvasMode and canvasMode) == canvasMode
    }

    /**
     * Posts a refit of the current crop to the main thread, without animation.
     */
    fun runLayerUpdate() {
        ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
            override fun run() {
                transformCropRect(MultiRect.obtain()).also(
                    { fitCropRect(it, false) }
                ).recycle()
            }
        })
    }

    /**
     * Does nothing until the source size is non-empty and the view has a positive width and
     * height, so the fit never divides by an empty visible rect.
     */
    fun onLoadStateChanged(loadState: LoadState) {
        if (!loadState.sourceSize.isEmpty && sizeRect.width() > 0 && sizeRect.height() > 0) {
            imageIsPng = loadState.imglySource?.imageFormat == ImageFileFormat.PNG
            imageRect =
                Rect(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)
            permanentCropRect.set(imageRect)
            notifyChanged(
                "EditorShowState.IMAGE_RECT"
            )

            ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
                override fun run() {
                    transformCropRect(MultiRect.obtain()).also(
                        { fitCropRect(it, false) }
                    ).recycle()
                }
            })
        }
    }

    fun isInitialized() = initialized

    fun isResumed() = resumed

    /**
     * Needs both setReady and at least one onPreviewRendered.
     */
    fun isFullyReady() = ready && previewReady

    fun isReady() = ready


    /**
     * Keeps the target scale and copies of both positions so that a run which was not cancelled
     * ends by applying exactly that transformation.
     */
    private inner class TransformAnimatorListener : Animator.AnimatorListener {
        private var cancelled = false
        private var targetScale = 0f
        private var startValues = floatArrayOf(0f, 0f)
        private var endValues = floatArrayOf(0f, 0f)

        fun getStartValues() = startValues
        fun getEndValues() = endValues

        fun setCancelled(newValue: Boolean) {
            cancelled = newValue
        }

        fun setTargetScale(newValue: Float) {
            targetScale = newValue
        }

        /**
         * A fresh start clears any cancel left over from the previous run.
         */
        override fun onAnimationStart(animation: Animator) {
            cancelled = false
        }

        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }

        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            if (!cancelled) applyTransformation(
                targetScale, startValues, endValues
            )
        }
    }

    fun notifyCanceledLayerEvent() {
        notifyChanged(
            "EditorShowState.CANCELED_LAYER_EVENT"
        )
    }

    fun notifyLayerDoubleTapped() {
        notifyChanged(
            "EditorShowState.LAYER_DOUBLE_TAPPED"
        )
    }


    fun notifyLayerTouchEnd() {
        notifyChanged(
            "EditorShowState.LAYER_TOUCH_END"
        )
    }

    fun notifyLayerTouchStart() {
        notifyChanged(
            "EditorShowState.LAYER_TOUCH_START"
        )
    }

    /**
     * notifyChanged runs before resumed changes, so anything reacting during that call still sees
     * the old value; resume follows the same order.
     */
    fun pause() {
        notifyChanged(
            "EditorShowState.PAUSE"
        )
        resumed = false
    }

    fun resume() {
        notifyChanged(
            "EditorShowState.RESUME"
        )
        resumed = true
        previewSuspended = false
    }

}
