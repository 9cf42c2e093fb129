/*
 * Draws a text sticker as a GL layer and handles the on-screen frame and touch gestures that move,
 * rotate and resize it. The text is measured by TextMeasure, painted into a canvas-backed GL
 * texture, and drawn through the sticker shader, which is clipped to the crop rect. Gesture
 * results are written back into TextLayerSettings as relative values. A texture refresh runs
 * setImageRect → loadTextSettings → refreshTexture → loadBitmapCache → requestTextureSize →
 * renderTask (under renderLock) → refreshTask on the main thread → render → onDrawLayer.
 * isRenderDirty and isRefreshPending make sure only one render runs at a time, and a request that
 * arrives during a render is replayed once afterwards. Every pooled rect, vector and matrix
 * obtained here must be recycled, mostly through a PoolKey tracker.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.opengl.GLES20
import asset.TextStickerConfig
import events.StateChangeListener
import ui.frame.CornerElement
import ui.frame.FrameElement
import app.geometry.MultiRect
import app.geometry.PoolKey
import app.geometry.Transformation
import size.ImageSize
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.layer.base.GlLayerBase
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import programs.StickerProgram as GlProgramStickerDraw
import ly.img.android.pesdk.utils.ClampUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.PointerUtils
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.ReleasableLazy
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedVector
import render.RenderRequest
import snapping.SnapHelper
import text.TextMeasure
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.roundToInt

/**
 * Renders a text sticker described by a [TextLayerSettings] object as a GL layer
 * and draws its transform UI.
 */
@SuppressLint("ViewConstructor")
open class TextLayerRenderer(stateHandler: StateHandler, settings: TextLayerSettings) : SpriteLayer(stateHandler, settings),
        StateChangeListener {

    /**
     * The same object passed to the superclass, kept here with its TextLayerSettings type so
     * text-specific members can be reached without casts.
     */
    private val textSettings: TextLayerSettings = settings

    /**
     * Read through on every access, so a config replaced inside textSettings is picked up without
     * any caching here.
     */
    private val textConfig: TextStickerConfig
        get() = textSettings.textStickerConfig

    /**
     * Lazily resolved [TransformSettings]
     */
    private val transformSettings by lazy {
        // Resolved on first access and cast to TransformSettings. It is used for the crop rect in
        // onDrawLayer and for the flip state in applySpriteScale.
        this.stateHandler.getStateModel(TransformSettings::class.java) as TransformSettings
    }

    /**
     * Lazily resolved [LoadState]
     */
    private val loadState by lazy {
        // Resolved on first access. Its sourceSize is the image size that all sprite vectors are
        // mapped against, through lazyBounds.
        this.stateHandler.getStateModel(LoadState::class.java) as LoadState
    }

    /**
     * Per-instance name, used to label the background render task.
     */
    private val tag = "TextRenderer" + System.identityHashCode(this)

    /**
     * Working vector of a drag. It is rebuilt from uiVector on every move event and turned into
     * relative settings. applyFontSize also uses it to store the fitted radius.
     */
    private var imageVector = TransformedVector()
    /**
     * Holds the sprite position and rotation captured when a gesture is committed. Move events
     * start again from this value rather than from the last frame.
     */
    private var uiVector = TransformedVector()
    /**
     * Holds the pivot for the scale handle. Its destination is set to the handle position when a
     * touch starts on that handle.
     */
    private var spriteVector = TransformedVector()
    /**
     * Recomputed when isBoundsDirty is set or the cached size is empty. The initializer clears the
     * flag, so after setImageRect the next read of bounds fetches loadState.sourceSize again.
     */
    private val lazyBounds = ReleasableLazy<ImageSize>({ isBoundsDirty || it.isEmpty }, initializer = {
        isBoundsDirty = false; loadState.sourceSize
    })
    private val bounds: ImageSize
        get() = lazyBounds.value
    private var isMoving = false
    private var isRotating = false
    /**
     * Written on the background render thread and read on the main thread, hence volatile. It is
     * true from refreshTexture until renderTask's finally block, or until a path that decides not
     * to render clears it.
     */
    @Volatile
    private var isRenderDirty = false

    /**
     * Size that the next background render paints at. It is kept equal to requestedSize whenever
     * requestTextureSize accepts a new size.
     */
    private var textureSize = intArrayOf(0, 0)
    /**
     * Last accepted texture size. Zeroing it makes requestTextureSize treat the size as unset and
     * re-render whatever size is asked for.
     */
    private var requestedSize = intArrayOf(0, 0)
    private val textDrawer = TextMeasure()

    private val fillPaint = Paint()
    private val uiFrame = FrameElement()

    /**
     * Gate for refreshTexture and glSetup. Both do nothing until loadTextSettings has finished
     * once.
     */
    private var isTextLoaded = false

    /**
     * Screen position of the sprite centre, stored when a rotating gesture starts. Each move event
     * sets it back as the touch point, so rotation and scale diffs are measured about the text
     * centre.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    /**
     * Set after the background render has painted the cached texture. onDrawLayer skips its
     * cached-texture path until this is true. It is cleared again when the texture is not ready.
     */
    private var needsOffscreenRender = false
    private var isBoundsDirty = true
    /**
     * True if a texture refresh was requested while a render was still running
     */
    @Volatile
    private var isRefreshPending = false

    /**
     * The scalar snapping values in the companion are read once here. Changing them later only
     * affects renderers created afterwards.
     */
    private val transformHandler = SnapHelper(defaultStrokeWidth, spacingY, spacingX,
            paddingY, paddingX, snapToRotation, snapToGrid, eighthTurnAngleStore, stateHandler)

    /**
     * Built by TextBitmapFactory, so the text texture always uses linear filtering.
     */
    private val glTexture by SetupInit(TextBitmapFactory)

    private val glLayerRect by SetupInit(::GlLayerRect)
    private val glProgramSticker by SetupInit(::GlProgramStickerDraw)

    /**
     * Serializes renderTask runs. requestTextureSize may run the task inline on the caller's
     * thread or start it in the background, and both paint into the same glTexture.
     */
    private val renderLock = ReentrantLock()

    /**
     * Paints the whole text into glTexture at textureSize. The result is the cached texture that
     * onDrawLayer uses for final renders.
     */
    private val renderTask = object : ThreadUtils.BackgroundTask(tag + System.identityHashCode(null)) {
        override fun run() {
            renderLock.withLock {
                try {
                    if (isSetupDone()) {
                        // Uses the worker-safe view of textDrawer, as obtainTextBounds does off
                        // the UI thread, so measuring here does not use the main-thread instance.
                        val workerSafe = textDrawer.getWorkerSafe().acquire()
                        val bounds = workerSafe.obtainRealRectWithBounds()

                        // Keeps the texture between 1 and 2048 pixels on each side. A zero size
                        // left in textureSize becomes 1.
                        val renderWidth = MathUtils.clamp(textureSize[0], 1, 2048)
                        val renderHeight = MathUtils.clamp(textureSize[1], 1, 2048)

                        if (renderWidth >= 1 && renderHeight >= 1) {
                            glTexture.setSize(renderWidth, renderHeight)
                            glTexture.lockCanvas()?.apply {
                                try {
                                    drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                    // Stretches the text's real bounds over the full texture. For
                                    // example, bounds 500 wide painted into a 1000-wide texture
                                    // are scaled by 2.
                                    scale(
                                            renderWidth / bounds.width(),
                                            renderHeight / bounds.height()
                                    )
                                    this@TextLayerRenderer.drawText(this, textSettings.textStickerConfig, workerSafe)
                                } finally {
                                    glTexture.unlockCanvas()
                                }
                            }
                            // Lets onDrawLayer start using the cached texture.
                            needsOffscreenRender = true
                        }
                        bounds.recycle()
                    }
                } finally {
                    // Runs even when setup is not done or drawing throws. The dirty flag is always
                    // released and refreshTask always posted, so a parked pending refresh is never
                    // lost.
                    isRenderDirty = false
                    refreshTask.post()
                }
            }
        }
    }


    private val refreshTask = object : ThreadUtils.MainThreadRunnable() {
        // Redraws with the new texture on the main thread. isRenderDirty was cleared before this
        // was posted, so a replayed pending refresh starts a new render instead of being parked
        // again.
        override fun run() {
            this@TextLayerRenderer.render()

            if (isRefreshPending) {
                isRefreshPending = false
                refreshTexture(false)
            }
        }

    }

    /**
     * Posted from the cached-texture path of onDrawLayer, so the texture size is re-checked on the
     * main thread against the current on-screen size.
     */
    private val loadBitmapTask = object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            loadBitmapCache()
        }
    }

    /**
     * Caches the external font off the main thread as soon as the renderer is built. It then posts
     * a refresh, which does nothing if loadTextSettings has not run yet.
     */
    private val fontLoaderThread: ThreadUtils.BackgroundTask = object : ThreadUtils.BackgroundTask("FontLoader_" + System.identityHashCode(this) + System.identityHashCode(null)) {
        override fun run() {
            textSettings.textStickerConfig.cacheExternalFont()
            RefreshTextureTask().post()
        }
    }

    /**
     * Main-thread wrapper used by the font loader to refresh the texture with the now cached font.
     */
    private inner class RefreshTextureTask : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            refreshTexture(false)
        }

    }

    /**
     * True only when cacheEnabled is on and TextMeasure reports an outline for the current text.
     * drawText reads it to decide on the extra outline pass.
     */
    private var useOutlineBitmap = false

    init {
        willDrawUi = true

        fontLoaderThread.start()
    }

    /**
     * Filtering smooths the quarter-resolution outline bitmap when drawText scales it back up.
     */
    private val bitmapPaint: Paint = Paint().apply { isFilterBitmap = true }

    /**
     * Copies typeface, alignment and text from the config into textDrawer. If the layer is already
     * positioned, the text size is taken from its stored transform. Otherwise applySpriteScale
     * first gives it a default placement. isTextLoaded is set only after refreshTexture, so the
     * first call there returns at its gate. The first texture render on a fresh renderer then
     * comes from afterGlSetupDone.
     */
    private fun loadTextSettings() {
        val textConfig = textSettings.textStickerConfig
        val text = textConfig.text
        val paint = textDrawer.paint
        paint.typeface = textConfig.typeface
        paint.textAlign = textConfig.align

        textDrawer.setText(text, false, paint)

        useOutlineBitmap = cacheEnabled && TextMeasure.hasOutline(text)

        if (textSettings.isPositioned) {
            applySpriteTransform()
        } else {
            applySpriteScale()
        }
        textDrawer.update()

        refreshTexture(false)
        isTextLoaded = true
        render()
    }

    /**
     * Picks the main-thread measurement on the UI thread and the worker-safe one elsewhere. The
     * caller owns and must recycle the returned rect.
     */
    private fun obtainTextBounds(): MultiRect =
        if (ThreadUtils.thisIsUiThread()) {
            textDrawer.obtain(MultiRect.obtain())
        } else {
            textDrawer.getWorkerSafe().obtain(MultiRect.obtain())
        }

    /**
     * Padding added around the text bounds on each side. For example, a text size of 100 pads by
     * 20.
     */
    private val textSizeStep: Float
        get() = textDrawer.textSize / 5

    /**
     * Measures the sprite's screen rect and asks for a texture of that size. Headless renderers,
     * and calls made before setup unless from the user thread, stop here. They clear isRenderDirty
     * so later refreshes are not parked forever.
     */
    open fun loadBitmapCache(calledByUserThread: Boolean = false) {
        if (!isSetupDone() && !calledByUserThread || isHeadlessRenderer) {
            isRenderDirty = false
            return
        }
        val transformation: Transformation = imageToScreenUITransformation
        val rc = obtainSpriteDestinationRect(transformation)
        requestTextureSize(rc.width.roundToInt(), rc.height.roundToInt(), calledByUserThread)
        rc.recycle()
    }

    @SuppressLint("WrongThread")
    open fun requestTextureSize(width: Int, height: Int, calledByUserThread: Boolean) {
        if (!calledByUserThread && !isSetupDone()) return
        if (isHeadlessRenderer) return

        // Accepts a new size only when none is cached or a raw dimension differs by more than 128
        // from the last accepted one. For example, with 600 accepted, 700 keeps the texture and
        // clears the dirty flag, while 800 re-renders at 800. Sizes are clamped to 128–2048.
        val newWidth = MathUtils.clamp(width, 64 * 2, 1024 * 2)
        val newHeight = MathUtils.clamp(height, 64 * 2, 1024 * 2)
        val cachedSizeNotSet = requestedSize[0] == 0 || requestedSize[1] == 0
        val widthToBig = 64 * 2 < Math.abs(width - requestedSize[0])
        val heightToBig = 64 * 2 < Math.abs(height - requestedSize[1])
        if (!cachedSizeNotSet && !widthToBig && !heightToBig) {
            isRenderDirty = false
        } else {
            requestedSize[0] = newWidth
            requestedSize[1] = newHeight
            textureSize[0] = newWidth
            textureSize[1] = newHeight
            // A user-thread call renders synchronously on the calling thread. Otherwise the render
            // goes to the background task.
            if (calledByUserThread) {
                renderTask.run()
            } else {
                renderTask.start()
            }
        }
    }

    protected override fun afterGlSetupDone() {
        // First texture render once GL is ready. Passing true skips the pending-request check and
        // renders synchronously.
        refreshTexture(true)
    }

    fun syncMirrorState(transformSettings: TransformSettings) {
        // Calls flipHorizontal only when the image flip and the text mirror flags differ.
        if (transformSettings.isHorizontalFlipped() != textSettings.isHorizontalMirrored()) {
            textSettings.flipHorizontal()
        }
    }

    /**
     * Re-measures the text and re-renders the texture. A call that arrives while a render is
     * running, and is not from the user thread, only sets isRefreshPending. refreshTask then
     * replays it once the render finishes.
     */
    open fun refreshTexture(calledByUserThread: Boolean = false) {
        if (!isTextLoaded) return

        // If a render cycle is running
        //  and it was not called by the user thread
        //  -> place a pending request
        if (isRenderDirty && !calledByUserThread) {
            // Set the render as pending
            isRefreshPending = true
            return
        }

        // Claims the render slot and zeroes requestedSize, so the following loadBitmapCache always
        // re-renders regardless of the size difference.
        isRenderDirty = true
        requestedSize[0] = 0
        requestedSize[1] = 0

        val paint = textDrawer.paint

        // Compares the measurer's current typeface and text with the config to decide whether the
        // text must be reloaded or only resized.
        val sameTypeface = paint.typeface == textConfig.typeface

        val newText = textDrawer.text != textConfig.text

        if (newText) {
            useOutlineBitmap = cacheEnabled && TextMeasure.hasOutline(textConfig.text)
        }

        paint.textAlign = textConfig.align


        // With unchanged font and text, a negative normalized scale fits the size to the crop
        // through applyFontSize. Otherwise the size is derived from the stored transform.
        if (sameTypeface && !newText) {
            if (textSettings.normalizedScale() < 0.0) {
                applyFontSize()
            } else {
                applySpriteTransform()
            }
        } else {
            // A new font or text is loaded into textDrawer. useDefaultFontFlag then chooses
            // between fitting the size to the crop and keeping the stored transform.
            paint.typeface = textConfig.typeface
            textDrawer.setFontFlags(useDefaultFontFlag)
            textDrawer.setText(textConfig.text, useDefaultFontFlag)
            if (useDefaultFontFlag) {
                applyFontSize()
            } else {
                applySpriteTransform()
            }
        }
        // The measurement must be updated before loadBitmapCache, because the texture size comes
        // from the new text bounds.
        textDrawer.update()
        loadBitmapCache(calledByUserThread)
        render()
    }

    /**
     * Hit test in screen space. The padded sprite rect is widened by 10 units of uiDensity and
     * tested through the sprite matrix combined with the image-to-screen transform. Both objects
     * are tracked so one recycle frees them.
     */
    override fun doRespondOnClick(event: PooledTouchEvent): Boolean {
        val clickPointTracker = PoolKey.obtain()

        val screenRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        screenRect.expand(uiDensity * 10)
        clickPointTracker.items.add(screenRect)
        clickPointTracker.track(screenRect)

        val screenMatrix = obtainSpriteMatrix()
        screenMatrix.postConcat(imageToScreenUITransformation)
        clickPointTracker.items.add(screenMatrix)
        clickPointTracker.track(screenMatrix)

        val clicked = event.isPointerInside(0, screenRect, screenMatrix)
        clickPointTracker.recycle()
        return clicked
    }

    /**
     * Fits the text size to the crop width. scale is sourceScale / 1000. The crop width divided by
     * scale is handed to textDrawer.getTextSize, and the result times scale becomes the radius
     * stored in settings. For example, a crop 900 wide with sourceScale 1500 gives scale 1.5 and a
     * target width of 600.
     */
    protected fun applyFontSize() {
        val vector = obtainSpriteVector(imageToScreenUITransformation)
        imageVector.updateTransformationInt(
                imageToScreenUITransformation,
                bounds.width,
                bounds.height)


        val hitBox = showState.computeCropRect()
        val scale = vector.sourceScale() / 1000f

        val dstWidth = (hitBox.width / scale).roundToInt()
        val dstRadius = textDrawer.getTextSize(dstWidth) * scale

        imageVector.setSourceRadius(dstRadius)

        hitBox.recycle()
        textSettings.setRelativeRadius(imageVector.relativeSourceRadiusValue)
        vector.recycle()
    }

    /**
     * Default placement for text that has not been positioned yet. It is centred in the crop with
     * 0.75 and 0.05 of the crop's shorter side as its size values and no rotation. For example, a
     * 1000×800 crop gives centre (500, 400) and values 600 and 40. The result is stored as
     * relative values, the mirror flag is synced, and the font is fitted to the crop.
     */
    protected open fun applySpriteScale() {
        val tracker = PoolKey.obtain()

        val spriteVector = obtainSpriteVector(imageToScreenUITransformation)
        tracker.items.add(spriteVector)
        tracker.track(spriteVector)

        val hitBox = showState.computeCropRect()
        tracker.items.add(hitBox)
        tracker.track(hitBox)


        spriteVector.setDestinationValues(
                hitBox.centerX(),
                hitBox.centerY(),
                Math.min(hitBox.width, hitBox.height) * 0.75f,
                0.05f * Math.min(hitBox.width, hitBox.height),
                0f
        )
        textSettings.setRelativeTransform(
                spriteVector.relativeSourceX,
                spriteVector.relativeSourceY,
                spriteVector.sourceRotationRaw,
                spriteVector.relativeSourceScale,
                spriteVector.relativeSourceRadiusValue
        )

        if (transformSettings.isHorizontalFlipped() != textSettings.isHorizontalMirrored()) {
            textSettings.flipHorizontal()
        }

        applyFontSize()
        tracker.recycle()
    }


    /**
     * Refuses setup until the text is loaded. It then resets the dirty flag and requested size, so
     * the first refresh after setup always renders.
     */
    override fun glSetup(): Boolean {
        if (!isTextLoaded) {
            return false
        }

        isRenderDirty = false
        requestedSize[0] = 0
        requestedSize[1] = 0

        return true
    }

    /**
     * Text size is the source radius times 1000 divided by the source scale. For example, radius
     * 60 with scale 1200 gives size 50.
     */
    fun applySpriteTransform() {
        val spriteVector = obtainSpriteVector(imageToScreenUITransformation)
        val textSize = spriteVector.sourceRadius() * 1000f / spriteVector.sourceScale()
        textDrawer.setTextSize(textSize.roundToInt())

        spriteVector.recycle()
    }

    override fun isRelativeToCrop(): Boolean = false


    /**
     * Text bounds shifted by half their right and bottom edges towards the origin, padded by
     * textSizeStep, and scaled by sourceScale / 1000. The sprite matrix then places this rect. The
     * caller recycles it.
     */
    open fun obtainSpriteDestinationRect(transformation: Transformation): MultiRect {
        val spriteVector = obtainSpriteVector(transformation)
        val scale = spriteVector.sourceScale() / 1000f
        val rectBounds = obtainTextBounds()
        rectBounds.offset(-rectBounds.right / 2, -rectBounds.bottom / 2)
        rectBounds.expand(textSizeStep)
        rectBounds.scale(scale)

        spriteVector.recycle()

        return rectBounds
    }

    /**
     * Image-space placement of the sprite. It translates to the source centre, mirrors around that
     * centre when the text is mirrored, then rotates around it. The vector is obtained with a null
     * transformation, so only source values are used.
     */
    open fun obtainSpriteMatrix(): Transformation {
        val spriteVector = obtainSpriteVector(null)
        val spriteMatrix = Transformation.obtain()
        spriteMatrix.postTranslate(spriteVector.sourceX, spriteVector.sourceY)
        if (textSettings.isHorizontalMirrored()) {
            spriteMatrix.postScale(-1f, 1f, spriteVector.sourceX, spriteVector.sourceY)
        }
        spriteMatrix.postRotate(spriteVector.sourceRotationRaw, spriteVector.sourceX, spriteVector.sourceY)
        spriteVector.recycle()
        return spriteMatrix
    }

    /**
     * Same rect as obtainSpriteDestinationRect, but sized by destinationScale, re-centred on the
     * origin and mapped to screen. Mapping a rotated matrix yields an axis-aligned box around the
     * rotated text. Passing false gives the unrotated box used as the hit box.
     */
    open fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {
        val spriteVector = obtainSpriteVector(imageToScreenUITransformation)

        val rectBounds = obtainTextBounds()
        val scale = spriteVector.destinationScale() / 1000f
        rectBounds.offset(-rectBounds.right / 2, -rectBounds.bottom / 2)
        rectBounds.expand(textSizeStep)
        rectBounds.scale(scale)
        rectBounds.offset(-rectBounds.centerX(), -rectBounds.centerY())

        val screenMatrix = Transformation.obtain()
        screenMatrix.postTranslate(spriteVector.destinationX, spriteVector.destinationY)

        if (textSettings.isHorizontalMirrored()) {
            screenMatrix.postScale(-1f, 1f, spriteVector.destinationX, spriteVector.destinationY)
        }

        if (withRotation) {
            screenMatrix.postRotate(spriteVector.destinationRotationRaw, spriteVector.destinationX, spriteVector.destinationY)
        }
        screenMatrix.mapRect(rectBounds)
        screenMatrix.recycle()
        spriteVector.recycle()
        return rectBounds
    }

    /**
     * Pooled vector filled from the normalized settings and mapped against the image bounds. The
     * caller must recycle it.
     */
    open fun obtainSpriteVector(transformation: Transformation?): TransformedVector {
        val actionVector = TransformedVector.obtain()
        actionVector.updateTransformationInt(transformation, bounds.width, bounds.height)
        actionVector.setNormalizedSourceValues(
                textSettings.normalizedX,
                textSettings.normalizedY,
                textSettings.normalizedScale(),
                textSettings.normalizedRadius(),
                textSettings.getRotationAngle()
        )
        return actionVector
    }

    protected override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // Registration here is paired with removal in onDetachedFromUI, so settings changes only
        // reach an attached renderer.
        textSettings.addChangeListener(this)
    }

    protected override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        textSettings.removeChangeListener(this)
    }

    /**
     * Two paths. Final renders on a non-headless renderer draw the cached texture at the sprite
     * rect and post loadBitmapCache so its size keeps up. Every other render paints the text
     * directly into a texture the size of the requested region.
     */
    protected override fun onDrawLayer(requested: RenderRequest) {
        val tracker = PoolKey.obtain()
        val offscreen = requested.isFinal
        val isFittingRtt = offscreen && !isHeadlessRenderer
        val screenRect = requested.region
        val spriteDstRect = obtainSpriteDestinationRect(requested.transformation)
        tracker.items.add(spriteDstRect)
        tracker.track(spriteDstRect)

        // The cached-texture path is skipped entirely until a background render has painted the
        // texture.
        if (!(needsOffscreenRender) && isFittingRtt) {
            tracker.recycle()
            return
        }

        val cropScreenRect = transformSettings.computeCropRect(requested.transformation).apply {
            tracker.items.add(this)
            tracker.track(this)
        }
        val spriteScreenMatrix = obtainSpriteMatrix().apply {
            tracker.items.add(this)
            tracker.track(this)
        }.apply {
            postConcat(requested.transformation)
        }

        if (isFittingRtt) {
            glLayerRect.apply {
                fill(spriteDstRect, spriteScreenMatrix, screenRect)
                update(spriteDstRect, spriteScreenMatrix, cropScreenRect)
            }
            loadBitmapTask.post()
        } else {

            val workerSafe = textDrawer.getWorkerSafe().acquire()

            glLayerRect.apply {
                fill(screenRect, null, screenRect)
                update(screenRect, null, cropScreenRect)
            }

            // Placeholder corners that getPoints overwrites. setPolyTo then maps the text's real
            // rect, moved to the origin, onto the sprite rect. The sprite matrix and a shift by
            // the region origin follow, giving region-local pixels.
            val dstPoints = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)
            val srcPoints = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)
            val spriteInScreenMatrix = Transformation.obtainWithKey(tracker).apply {
                val inputRect = workerSafe.obtainRealRectWithBounds()
                tracker.items.add(inputRect)
                tracker.track(inputRect)
                inputRect.offset(-inputRect.left, -inputRect.top)
                inputRect.getPoints(dstPoints)
                spriteDstRect.getPoints(srcPoints)
                setPolyTo(dstPoints, srcPoints)
                postConcat(spriteScreenMatrix)
                postTranslate(-screenRect.left, -screenRect.top)
            }

            // Paints only when the region exceeds 1 pixel in at least one dimension.
            if (screenRect.width > 1 || screenRect.height > 1) {
                glTexture.apply {
                    setSize(screenRect.width.roundToInt(), screenRect.height.roundToInt())
                    lockCanvas()?.apply {
                        try {
                            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                            setMatrix(spriteInScreenMatrix)
                            val textConfig = textSettings.textStickerConfig
                            this@TextLayerRenderer.drawText(this, textConfig, workerSafe)
                        } finally {
                            unlockCanvas()
                        }
                    } ?: run {
                        // Without a canvas the pass is flagged incomplete and ends early. The
                        // tracker is recycled first so pooled objects are not leaked.
                        flagAsIncomplete()
                        tracker.recycle()
                        return
                    }
                }
            }
        }

        // Shader inputs: the crop centre as a fraction of the region, the region aspect ratio, and
        // the crop size as a fraction. For example, a 1000×500 region with an 800×400 crop centred
        // at (500, 250) gives ux 0.5, uy 0.5, sx 2, cx 0.8 and cy 0.8.
        val ux = cropScreenRect.centerX() / screenRect.width
        val uy = cropScreenRect.centerY() / screenRect.height
        val sx = screenRect.width / screenRect.height
        val cx = cropScreenRect.width / screenRect.width
        val cy = cropScreenRect.height / screenRect.height

        // draw it on screen
        if (!glTexture.isReady) {
            // Clearing the flag makes the cached-texture path wait for a new background render.
            flagAsIncomplete()
            needsOffscreenRender = false
        } else {
            glProgramSticker.use(glTexture.textureHandle)
            glLayerRect.apply {
                attachProgram(glProgramSticker)
                glProgramSticker.apply {
                    setTexture(glTexture)
                    setColor(textSettings.textColor())
                    setOutsideColor(TextLayerRenderer.backgroundColor)
                    setAspectRatio(sx)
                    setCropRect(ux, uy, cx, cy)
                }
                draw()
                release()
            }
        }

        tracker.recycle()
    }

    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)

        // Frame and snapping guides are drawn only for the active layer. The unrotated hit box and
        // rotated frame feed the snap helper, then the frame element is re-laid out and drawn.
        if (textSettings.isActiveLayer) {
            val tracker = PoolKey.obtain()

            val hitBox = obtainSpriteScreenBounds(false)
            tracker.items.add(hitBox)
            tracker.track(hitBox)
            val spriteFrame = obtainSpriteScreenBounds(true)
            tracker.items.add(spriteFrame)
            tracker.track(spriteFrame)
            val spriteVector = obtainSpriteVector(imageToScreenUITransformation)
            tracker.items.add(spriteVector)
            tracker.track(spriteVector)

            val imageRect = showState.computeCropRect().apply {
                tracker.items.add(this)
                tracker.track(this)
            }
            transformHandler.draw(canvas, spriteVector, hitBox, spriteFrame, imageRect)

            tracker.recycle()


            updateUIElements()
            uiFrame.draw(canvas)
        }
    }

    /**
     * Only the active layer reacts. Commit events choose the gesture, move events apply it, and up
     * events reset snapping. render is called for every event on the active layer.
     */
    override fun onMotionEvent(event: PooledTouchEvent) {
        val tracker = PoolKey.obtain()

        if (textSettings.isActiveLayer) {
            updateUIElements()
            uiVector.updateTransformationInt(imageToScreenUITransformation, bounds.width, bounds.height)
            imageVector.updateTransformationInt(imageToScreenUITransformation, bounds.width, bounds.height)
            spriteVector.updateTransformationInt(imageToScreenUITransformation, bounds.width, bounds.height)
            val touchedRect: MultiRect = obtainSpriteScreenBounds().apply {
                tracker.items.add(this)
                tracker.track(this)
            }
            val cropScreenRect = showState.transformCrop(imageToScreenUITransformation, MultiRect.obtainKeyed(tracker))
            if (event.isCommitted) {

                // Captures the current transform in screen space. Each later move starts again
                // from this capture.
                uiVector.setNormalizedSourceValues(
                        textSettings.normalizedX,
                        textSettings.normalizedY,
                        textSettings.normalizedScale(),
                        textSettings.normalizedRadius(),
                        textSettings.getRotationAngle()
                )

                val touchedElement = uiFrame.findLayerAtPos(event.root.getPoint(0))
                if (touchedElement != null) {
                    // The scale handle sets both flags and moves spriteVector's destination onto
                    // the handle as the resize pivot. A corner element only rotates. A touch
                    // elsewhere is a plain drag.
                    if (touchedElement.id == FrameElement.SCALE_ELEMENT_ID) {
                        isMoving = true
                        isRotating = true
                        val elementVector = uiFrame.obtainVectorPos()
                        elementVector.setSource(touchedElement.x, touchedElement.y)
                        spriteVector.setDestination(elementVector.destinationX, elementVector.destinationY)
                        elementVector.recycle()
                        spriteVector.setNormalizedSourceValues(Double.NaN, Double.NaN, Double.NaN, textSettings.normalizedScale(), Float.NaN)
                    } else {
                        isMoving = false
                        isRotating = touchedElement is CornerElement
                    }
                } else {
                    isMoving = false
                    isRotating = false
                }

                // For rotation the touch point is pinned to the sprite centre, so gesture diffs
                // are measured about the text.
                if (isRotating) {
                    lastTouchX = uiVector.destinationX
                    lastTouchY = uiVector.destinationY
                    event.root.setTouchPoint(lastTouchX, lastTouchY)
                }
                val addedChange = event.root.computeDiff().apply {
                    tracker.items.add(this)
                    tracker.track(this)
                }
                val eventAngle = addedChange.distance

                uiVector.setDestination(
                        transformHandler.previewX(uiVector.destinationX, cropScreenRect, touchedRect),
                        transformHandler.previewY(uiVector.destinationY, cropScreenRect, touchedRect),
                        rotation = transformHandler.previewRotation(uiVector.destinationRotationRaw, eventAngle)
                )

                // Snap state from any earlier gesture is cleared when a new one starts.
                transformHandler.reset()

            } else if (event.isActionUp) {

                transformHandler.reset()

            } else {

                if (isRotating) {
                    event.root.setTouchPoint(lastTouchX, lastTouchY)
                }

                // Resize from the scale handle. The new radius is the current one plus twice the
                // PointerUtils.angle value, never below textSize × sourceScale / 1000. For
                // example, size 40 at scale 1500 gives a minimum of 60. The text size is then
                // re-derived from the transform.
                if (isMoving) {
                    val addedChange = event.root.computeDiff()
                    val destinationSize = spriteVector.destinationRadius() + PointerUtils.angle(addedChange, spriteVector.destinationX,
                            spriteVector.destinationY) * 2f
                    val minSize = textDrawer.textSize * uiVector.sourceScale() / 1000f
                    imageVector.setDestinationRadius(destinationSize.coerceAtLeast(minSize))
                    textSettings.setRelativeRadius(imageVector.relativeSourceRadiusValue)
                    addedChange.recycle()

                    applySpriteTransform()
                } else {
                    // Drag, pinch and rotate. imageVector restarts from the gesture-start values.
                    // It then takes the diff's translation, multiplies radius and scale by the
                    // same factor (1.2 turns 100 into 120), and adds the snapped angle change.
                    imageVector.setDestinationValues(uiVector.destinationX, uiVector.destinationY,
                            uiVector.destinationRadius(), uiVector.destinationScale(), uiVector.destinationRotationRaw)
                    val addedChange = event.root.computeDiff().apply {
                        tracker.items.add(this)
                        tracker.track(this)
                    }
                    val eventAngle = addedChange.distance

                    val eventScale = addedChange.scale

                    imageVector.translateDestination(addedChange.xDiff, addedChange.yDiff)
                    imageVector.setDestinationRadiusValue(imageVector.destinationRadius() * eventScale)
                    imageVector.setDestinationScaleValue(imageVector.destinationScale() * eventScale)
                    // Rotation snapping is applied with more than one pointer, or when a corner or
                    // the scale handle was grabbed.
                    imageVector.setDestinationRotation(transformHandler.snapRotation(imageVector.destinationRotationRaw + addedChange.angleDiff, eventAngle, event.pointerCount() > 1 || isRotating))
                    imageVector.setDestinationPosition(
                            transformHandler.snapX(imageVector.destinationX, cropScreenRect, touchedRect),
                            transformHandler.snapY(imageVector.destinationY, cropScreenRect, touchedRect))
                    // Clamping after snapping keeps the sprite centre inside the crop rect, even
                    // when a snap target lies outside it.
                    imageVector.setDestinationPosition(
                            ClampUtils.clamp(imageVector.destinationX, cropScreenRect.left, cropScreenRect.right),
                            ClampUtils.clamp(imageVector.destinationY, cropScreenRect.top, cropScreenRect.bottom)

                    )


                    textSettings.setRelativeTransform(
                            imageVector.relativeSourceX,
                            imageVector.relativeSourceY,
                            imageVector.sourceRotationRaw,
                            imageVector.relativeSourceScale,
                            imageVector.relativeSourceRadiusValue
                    )


                    // A snap offset is added to the gesture-start position, so later move events
                    // continue from the snapped place.
                    if (transformHandler.hasOffset()) {
                        uiVector.translateDestination(transformHandler.offsetX, transformHandler.offsetY)
                    }
                }
            }
            render()
        }
        tracker.recycle()
    }

    /**
     * Synchronized because the render thread and the GL draw both call it. They share fillPaint,
     * useOutlineBitmap and the worker paint, whose color, style and xfermode are changed here. It
     * fills the background rect, adds the optional outline, then draws the text.
     */
    @Synchronized
    open fun drawText(canvas: Canvas, config: TextStickerConfig, workerSafe: TextMeasure.WorkerSafe) {
        val textPaint = workerSafe.paint
        fillPaint.color = config.backgroundColor

        val rect = workerSafe.obtainRealRectWithBounds()

        canvas.apply {
            save()
            try {
                translate(-rect.left, -rect.top)
                drawRect(rect, fillPaint)
                // The outline pass draws white text with the outline flag into a bitmap of a
                // quarter of the size, for example 100×50 for a 400×200 rect. A DST_OUT pass with
                // stroked glyphs 8 units wide then erases what they cover. The bitmap is scaled
                // back over the rect.
                if (useOutlineBitmap) {
                    // The outline is rendered at a quarter of the resolution
                    val outlineScale = 1f / 4f
                    val outlineBmp = Bitmap.createBitmap(
                            (rect.width / 4).roundToInt(),
                            (rect.height / 4).roundToInt(),
                            Bitmap.Config.ARGB_8888)
                    val outlineCanvas = Canvas(outlineBmp)
                    outlineCanvas.apply {
                        save()
                        scale(outlineScale, outlineScale)
                        translate(-rect.left, -rect.top)
                        textPaint.color = Color.WHITE
                        workerSafe.draw(outlineCanvas, true)
                        textPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                        textPaint.style = Paint.Style.FILL_AND_STROKE
                        textPaint.strokeWidth = 4 * 2f
                        workerSafe.draw(outlineCanvas, false)
                        // Style and xfermode are reset because the same paint draws the final text
                        // just below.
                        textPaint.style = Paint.Style.FILL
                        textPaint.xfermode = null
                        restore()
                    }
                    canvas.drawBitmap(
                            outlineBmp,
                            null,
                            rect,
                            bitmapPaint
                    )
                }
                rect.recycle()
                textPaint.color = config.color
                workerSafe.draw(this, false)
            } finally {
                restore()
            }
        }
    }

    /**
     * Events are ignored before setup. Position, colour, edit-mode and placement changes only
     * redraw. Config, bounding-box and revert events re-measure the text and re-render the
     * texture.
     */
    override fun onStateChangeEvent(event: String) {
        if (isSetupDone()) {
            when (event) {
                "TextLayerSettings.SpriteLayer.COLOR_FILTER", "TextLayerSettings.SpriteLayer.POSITION" -> {
                    render()
                }
                "TextLayerSettings.CONFIG" -> {
                    refreshTexture(false)
                }
                "TextLayerSettings.BOUNDING_BOX" -> {
                    refreshTexture(false)
                }
                "TextLayerSettings.STATE_REVERTED" -> {
                    refreshTexture(false)
                }
                "TextLayerSettings.EDIT_MODE", "TextLayerSettings.SpriteLayer.PLACEMENT_INVALID" -> {
                    render()
                }
            }
        }
    }

    /**
     * Clearing the dirty flag and requested size makes the next size request re-render the
     * texture.
     */
    override fun onRebound() {
        super.onRebound()
        isRenderDirty = false
        requestedSize[0] = 0
        requestedSize[1] = 0
        render()
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    override fun setImageRect(rect: Rect) {
        // Takes the canvas matrix from showState rather than from the passed rect. It then marks
        // bounds dirty so the next read re-fetches sourceSize, and reloads the text settings.
        val transformation: Transformation = showState.obtainCanvasMatrix()
        imageToScreenUITransformation = transformation

        isBoundsDirty = true

        loadTextSettings()
    }

    /**
     * Places the frame at the sprite's source position and rotation under the image-to-screen
     * parent matrix. The frame is sized by the padded destination rect, so the handles sit where
     * onMotionEvent looks for them.
     */
    private fun updateUIElements() {
        val rectBounds: MultiRect = obtainSpriteDestinationRect(imageToScreenUITransformation)

        val spriteVector = TransformedVector.obtain()
        spriteVector.updateTransformationInt(imageToScreenUITransformation, bounds.width, bounds.height)
        spriteVector.setNormalizedSourceValues(
                textSettings.normalizedX,
                textSettings.normalizedY,
                textSettings.normalizedScale(),
                textSettings.normalizedRadius(),
                textSettings.getRotationAngle()
        )

        val center = MultiRect.obtain()
        uiFrame.setParentMatrix(imageToScreenUITransformation)
        uiFrame.setPosition(spriteVector.sourceX, spriteVector.sourceY)
        uiFrame.setRotation(spriteVector.sourceRotationRaw)


        center.recycle()

        val topRight = obtainSpriteDestinationRect(imageToScreenUITransformation)
        uiFrame.setSize(topRight.width(), topRight.height())


        topRight.recycle()

        spriteVector.recycle()
    }

    /**
     * Supplies the text texture with linear filtering for glTexture.
     */
    private object TextBitmapFactory : () -> GlCanvasTexture {
        override fun invoke(): GlCanvasTexture {
            return GlCanvasTexture().apply { setFilter(GLES20.GL_LINEAR) }
        }
    }

    companion object {

        /**
         * Global tunables shared by every renderer. useDefaultFontFlag chooses whether a changed
         * font or text is fitted to the crop (applyFontSize) or keeps its stored transform.
         */
        @JvmField
        var useDefaultFontFlag = true

        /**
         * Gates the quarter-resolution outline pass in drawText for all instances.
         */
        @JvmField
        var cacheEnabled = false
        @JvmField
        var backgroundColor = floatArrayOf(0.09411765f, 0.09411765f, 0.09411765f, 1f)

        /**
         * The stroke, spacing, padding and snap values below are passed to each SnapHelper when a
         * renderer is constructed.
         */
        @JvmField
        var defaultStrokeWidth = 10f
        @JvmField
        var spacingX = 0.05f

        @JvmField
        var spacingY = 0.05f

        @JvmField
        var paddingX = 0.05f

        @JvmField
        var paddingY = 0.05f

        @JvmField
        var snapToGrid = true

        @JvmField
        var snapToRotation = true

        @JvmField
        var quarterTurnAngles: FloatArray = floatArrayOf(0f, 90f, 180f, 270f, 360f)

        @JvmField
        var eighthTurnAngles = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /**
         * Refers to the same array object as eighthTurnAngles, so changing an element through
         * either name changes both.
         */
        @JvmField
        var eighthTurnAngleStore = eighthTurnAngles
    }

}
