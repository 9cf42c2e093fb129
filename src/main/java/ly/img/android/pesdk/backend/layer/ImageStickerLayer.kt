/*
 * Draws one image sticker as a textured OpenGL quad and turns touch gestures into moves,
 * rotations, scaling and variant changes for that sticker. A bitmap cache sized to the sticker's
 * on-screen pixel area is drawn into a GL canvas texture by LoadPictureCacheTask. The task runs in
 * the background for previews and synchronously for headless or export renders. After each load it
 * hands back to the main thread, which places an unpositioned sprite and runs any refresh queued
 * while loading. The flags isCacheLoading, cachePixelSize and isInitialTextureRendered coordinate
 * the GL, background and main threads, and glSetup must run first because loads return early until
 * glTexture exists. A downscaled copy of the sticker can also be passed to a segmentation helper,
 * whose result becomes a mask the shader applies when background removal is on.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import asset.StickerAsset
import events.StateChangeListener
import app.geometry.MultiRect
import app.geometry.PoolKey
import app.geometry.Transformation
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sqrt
import ly.img.android.opengl.canvas.TexturedQuad
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ImageUtils
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ThreadUtils.BackgroundTask
import ly.img.android.pesdk.utils.ThreadUtils.MainThreadRunnable
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.clampBetween
import programs.StickerProgram
import render.RenderRequest
import segmentation.SegmentationHelper
import backgroundremoval.BackgroundRemovalSupport as SegmentationState
import snapping.SnapHelper
import ly.img.android.opengl.textures.GlCanvasTexture
import gltexture.GLTexture
import gltexture.Texture
import gltexture.TextureLoader
import ui.frame.CornerElement
import ui.frame.FrameElement

/**
 * This layer render the sticker and also handles user input to this specific sticker.
 */
@SuppressLint("ViewConstructor")
open class ImageStickerLayer(stateHandler: StateHandler, protected val settings: ImageStickerLayerSettings) : SpriteLayer(stateHandler, settings), StateChangeListener {

    /**
     * Set by refresh when a load is already running and cleared by setImageDimensionTask after the
     * load ends; volatile because it is written and read on different threads.
     */
    @Volatile
    protected var wantRefresh = false
    /**
     * True only after renderCache has drawn into the texture. Until then onDrawLayer draws nothing
     * and flags the frame incomplete, and internalLoadBitmapCache never treats the cache as valid.
     */
    protected var isInitialTextureRendered = false
    /**
     * Blocks a second asynchronous load while one runs. It is cleared by finishLoad, glSetup,
     * refresh and onRebound.
     */
    protected var isCacheLoading = false
    /**
     * The limited pixel count the running load should produce; renderCache reads it to size the
     * cache bitmap.
     */
    protected var loadCachePixelSize = -1L
    /**
     * Requests a new segmentation pass on the next cache render; it is only set when the active
     * sticker reports ready.
     */
    private var segmentationNeedUpdate = false

    /**
     * Pixel count of the last requested cache; -1 marks it invalid so the next load always goes
     * ahead.
     */
    protected var cachePixelSize = -1L
    /**
     * Upper limit for requested cache sizes. renderCache sets it to the source pixel count for
     * raster stickers and leaves it unlimited for vector stickers.
     */
    protected var maxCachePixelSize = Long.MAX_VALUE

    /**
     * The GL objects below are created in glSetup; internalLoadBitmapCache checks glTexture with
     * isInitialized before any load.
     */
    protected lateinit var glProgramSticker: StickerProgram
    protected open lateinit var glTexture: GLTexture
    private lateinit var maskTexture: Texture
    protected lateinit var glLayerRect: TexturedQuad

    /**
     * Used as the BackgroundTask ID; the identity hash of this instance is appended to the name.
     */
    protected open val renderTaskID = "StickerRenderer" + System.identityHashCode(this)

    /**
     * Set by setImageRect. While its width or height is 0, previewSize is 0 and asynchronous loads
     * do nothing.
     */
    protected val imageRect: Rect = Rect()
    protected open val loadPictureCacheTask: BackgroundTask = LoadPictureCacheTask()
    /**
     * Snap ranges, paddings, center snapping and rotation snap points all come from the
     * companion's mutable statics, read once when the layer is built.
     */
    protected open val snappingHelper: SnapHelper = SnapHelper(SNAP_RANGE_IN_DP,
            SNAP_PADDING_LEFT, SNAP_PADDING_TOP, SNAP_PADDING_RIGHT, SNAP_PADDING_BOTTOM,
            SNAP_TO_HORIZONTAL_CENTER, SNAP_TO_VERTICAL_CENTER,
            SORTED_ROTATION_SNAP_POINTS, stateHandler)

    /**
     * On success the returned bitmap is written into maskTexture and support is set to YES,
     * otherwise NO. The listener relies on glSetup having created maskTexture before a result
     * arrives.
     */
    private val segmentationHelper = SegmentationHelper().also { helper ->
        helper.setResultListener { result: Bitmap, success: Boolean ->
            settings.backgroundRemovalSupport = if (success) {
                maskTexture.setBitmap(result)
                SegmentationState.YES
            } else {
                SegmentationState.NO
            }

            helper.finish()
        }
    }

    /**
     * Stores the sprite width and height
     */
    protected open var spriteWidth: Int = 0
    /**
     * Both stay 0 until the first cache render calls setSourceSize.
     */
    protected open var spriteHeight: Int = 0

    /**
     * Runs on the main thread after a cache load: applies the initial sprite position and
     * performs a refresh that was requested while the cache was loading
     */
    protected val setImageDimensionTask = object : MainThreadRunnable() {
        override fun run() {
            setImageDimensions()
            // wantRefresh is cleared before refresh runs, so a refresh that is deferred again can
            // set it anew.
            if (wantRefresh) {
                wantRefresh = false
                refresh()
            }
        }
    }

    /**
     * Reloads the bitmap cache and runs itself again until the first texture is rendered
     */
    protected val invalidateCache = object : MainThreadRunnable() {
        // loadBitmapCacheAsync returns early while the cache is within one size step of the
        // current on-screen size, so each post is cheap once the texture is up to date.
        override fun run() {
            loadBitmapCacheAsync()
            // Reposts itself and requests a render on every main-thread pass until the first
            // texture is drawn, which keeps polling for the initial load.
            if (!isInitialTextureRendered) {
                ThreadUtils.runOnMainThread(this)
                render()
            }
        }
    }

    /**
     * UI Elements
     */
    internal val boundingBoxUIElement = FrameElement()
    protected var uiPaint: Paint?

    init {
        // The sprite position is set on the main thread after construction. The sticker source is
        // invalidated so it is read again before the first render.
        willDrawUi = true
        uiPaint = Paint().apply {
            alpha = 255
            isFilterBitmap = true
            isAntiAlias = true
        }
        object : MainThreadRunnable() {
            override fun run() {
                setImageDimensions()
            }
        }.post()
        settings.activeSticker.stickerSource.invalidate()
        render()
    }

    //region ==================================== RespondOnClick ==================================

    override fun doRespondOnClick(event: PooledTouchEvent): Boolean {
        // A hit on an activated sticker with several variants moves to the next variant and
        // reloads the cache. The hit result is returned either way.
        val inBitmap = isInBitmap(event)
        if (inBitmap && settings.activated && settings.hasMultipleVariants) {
            settings.cycleVariant()
            refresh()
        }
        return inBitmap
    }

    //endregion
    //region ==================================== Layer Methods ===================================

    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        // A set-up drawn before the image rect was known (preview size 0) loaded nothing.
        loadBitmapCacheAsync()
    }

    /**
     * The sprite is positioned against the whole image rather than the crop.
     */
    override fun isRelativeToCrop() = false

    /**
     * Resets all cache state so the first load after a new GL context is never skipped as still
     * valid. The texture starts at 1x1, and renderCache resizes it.
     */
    override fun glSetup(): Boolean {
        isCacheLoading = false
        isInitialTextureRendered = false
        cachePixelSize = -1L
        glLayerRect = TexturedQuad()

        glTexture = GlCanvasTexture(1, 1).also {
            it.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }

        glProgramSticker = StickerProgram()
        glProgramSticker.setBlendEnabled(true)

        // The mask starts as a placeholder bitmap. onDrawLayer enables masking only when the mask
        // has more than one mip level and background removal is active and supported.
        maskTexture = Texture.pool.obtain().also { texture ->
            texture.setBitmap(ImageUtils.NOTHING_BITMAP)
        }
        segmentationNeedUpdate = this.settings.activeSticker.ready

        // A headless renderer loads the cache synchronously and reports whether a load was
        // started; the interactive path queues an asynchronous load and always reports success.
        return if (isHeadlessRenderer) {
            refreshSync()
        } else {
            refresh()
            true
        }
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    /**
     * While a load runs, the request is stored in wantRefresh and replayed by
     * setImageDimensionTask once the load finishes.
     */
    protected open fun refresh() {
        if (isCacheLoading) {
            wantRefresh = true
            return
        }

        // Setting cachePixelSize to -1 makes the validity check in internalLoadBitmapCache fail,
        // so the reload is not skipped.
        cachePixelSize = -1L
        isCacheLoading = false

        loadBitmapCacheAsync()
    }

    /**
     * Unlike refresh, this does not wait for a running load, because the synchronous path in
     * internalLoadBitmapCache ignores isCacheLoading.
     */
    protected open fun refreshSync(): Boolean {
        cachePixelSize = -1L
        isCacheLoading = false

        return loadBitmapCacheSync()
    }

    /**
     * Called from the loading task with the source's real size. It stores the width/height ratio
     * in the settings, for example 400x200 gives 2.0.
     */
    protected fun setSourceSize(width: Int, height: Int) {
        spriteWidth = width
        spriteHeight = height
        settings.serializeAspect = width.toDouble() / height
        render()
    }

    /**
     * The default size is previewSize, the sprite's current on-screen pixel area.
     */
    protected open fun loadBitmapCacheAsync(pixelSize: Long = previewSize) =
            internalLoadBitmapCache(pixelSize, false)

    protected open fun loadBitmapCacheSync(pixelSize: Long = previewSize) =
            internalLoadBitmapCache(pixelSize, true)

    /**
     * Starts loading the cache and returns if a load was started
     *
     * @param pixelSize the pixelSize that should get loaded.
     * @param sync if the loading should be done synchronously
     */
    @SuppressLint("WrongThread")
    protected open fun internalLoadBitmapCache(pixelSize: Long, sync: Boolean): Boolean {
        // return if the pixelsize is 0
        if (pixelSize == 0L) return false

        // Before glSetup there is no texture to size against or render into.
        if (!this::glTexture.isInitialized) {
            return false
        }

        // return if cache is loading
        if (isCacheLoading && !sync) return false

        // Correct the pixelSize
        val correctedSize = pixelSize.clamp(CACHE_THRESHOLD, maxCachePixelSize)

        // stepSize is (w+2)(h+2)-wh = 2w+2h+4, at least CACHE_THRESHOLD. For a 2048x2048 texture
        // that is 8196, below the default threshold of 16384, so the threshold applies. With a
        // 40000-pixel cache, a 50000-pixel request differs by 10000 and is skipped.
        val glTextureForSize = glTexture
        val incrementFactor = 2L
        val stepSize = ((glTextureForSize.width + incrementFactor)
                * (glTextureForSize.height + incrementFactor)
                - glTextureForSize.width * glTextureForSize.height)
                .coerceAtLeast(CACHE_THRESHOLD)
        // return if the cache is valid
        if (isInitialTextureRendered && cachePixelSize >= 0 &&
                abs(correctedSize - cachePixelSize) < stepSize) {
            return false
        }

        // The flags are set before the task starts so that calls arriving meanwhile see a load in
        // progress. cachePixelSize records the requested size even before the load completes.
        isCacheLoading = true
        loadCachePixelSize = correctedSize
        cachePixelSize = correctedSize

        // run executes on the caller's thread and finishes before returning; start hands the task
        // to the background.
        if (sync) {
            loadPictureCacheTask.run()
        } else {
            loadPictureCacheTask.start()
        }

        return true
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // The listener is registered only while attached to the UI and removed again on detach.
        settings.addChangeListener(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeChangeListener(this)
    }

    override fun onStateChangeEvent(event: String) {
        // Position, color, edit-mode, placement and background-removal changes only need a redraw.
        // A reverted state reloads the cache as well.
        when (event) {
            "ImageStickerLayerSettings.SpriteLayer.POSITION",
            "ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER",
            "ImageStickerLayerSettings.EDIT_MODE",
            "ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID",
            "ImageStickerLayerSettings.REMOVE_BACKGROUND" -> render()
            "ImageStickerLayerSettings.STATE_REVERTED" -> {
                refresh()
                render()
            }
            "ImageStickerLayerSettings.CONFIG" -> {
                // A new sticker configuration invalidates the source, resets background-removal
                // support and the removed flag, requests segmentation if the sticker is ready, and
                // reloads the cache.
                this.settings.activeSticker.stickerSource.invalidate()
                segmentationNeedUpdate = this.settings.activeSticker.ready
                settings.backgroundRemovalSupport = SegmentationState.UNKNOWN
                settings.setBackgroundRemoved(false)
                refresh()
            }
        }
    }

    protected fun isInBitmap(event: PooledTouchEvent): Boolean {
        // The touch point is mapped through the inverse sprite matrix, so it can be tested against
        // the sprite rect centered at the origin. Both pooled transformations are recycled right
        // after use.
        val matrix = obtainSpriteMatrix()
        val invert = matrix.inverted()
        val mappingPoint = event.getPoint(0)
        invert.mapPoints(mappingPoint)
        invert.recycle()
        matrix.recycle()

        val destinationRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        // The rect grows by 10 dp so that very small stickers can still be hit.
        destinationRect.expand(10 * uiDensity) // min Size of 10dp

        val isInBitmap = destinationRect.contains(mappingPoint[0], mappingPoint[1])
        destinationRect.recycle()
        return isInBitmap
    }

    override fun onDrawLayer(requested: RenderRequest) {
        // Nothing is drawn before the first cache render; the frame is flagged incomplete so it
        // gets requested again.
        if (!isInitialTextureRendered) {
            flagAsIncomplete()
            return
        }
        // The sprite matrix is concatenated after the world transformation, so the vertices land
        // in the requested region.
        val worldTransformationMatrix = requested.transformation
        val layerRect = requested.region
        val spriteMatrix = obtainSpriteMatrix()
        spriteMatrix.postConcat(worldTransformationMatrix)

        val spriteDestinationRect = obtainSpriteDestinationRect(worldTransformationMatrix)

        glLayerRect.updateVertices(spriteDestinationRect, spriteMatrix, layerRect)
        val spriteTextureRect = showState.transformCrop(worldTransformationMatrix, MultiRect.obtain())
        glLayerRect.updateTexCoords(spriteDestinationRect, spriteMatrix, spriteTextureRect)
        spriteMatrix.recycle()

        // The crop is normalized to the layer rect. For a 1000x500 layer and an 800x400 crop
        // centered at (500, 250), this gives cropX 0.5, cropY 0.5, cropWidth 0.8 and cropHeight
        // 0.8.
        val cropX = (spriteTextureRect.centerX() / layerRect.width())
        val cropY = (spriteTextureRect.centerY() / layerRect.height())
        val cropWidth = (spriteTextureRect.width() / layerRect.width())
        val cropHeight = (spriteTextureRect.height() / layerRect.height())
        val aspectRatio = layerRect.aspectRatio.toFloat()

        spriteDestinationRect.recycle()
        spriteTextureRect.recycle()

        // A non-preview render loads the cache synchronously at the sprite's exact output pixel
        // area, so the result is not limited to preview resolution.
        if (!requested.isPreview) {
            val spriteSizeRect = obtainSpriteDestinationRect(worldTransformationMatrix)
            loadBitmapCacheSync((spriteSizeRect.width() * spriteSizeRect.height()).roundToLong())
            spriteSizeRect.recycle()
        }

        val glTexture = glTexture
        // A texture that loads itself and is not ready yet makes the frame incomplete and resets
        // isInitialTextureRendered, so later draws are skipped until a cache render succeeds.
        if (glTexture is TextureLoader && !glTexture.isLoaded) {
            flagAsIncomplete()
            isInitialTextureRendered = false
        } else {
            glProgramSticker.use(glTexture.textureHandle)
            glLayerRect.bind(glProgramSticker)

            // Update shader values
            glProgramSticker.setMaskTexture(maskTexture)
            // Mask mode 1 applies the segmentation mask. It needs a real mask bitmap, the user's
            // background-removal choice and confirmed support; otherwise mode 0 is used.
            glProgramSticker.setMaskMode(if (maskTexture.mipCount > 1 && settings.isBackgroundRemoved && settings.backgroundRemovalSupport == SegmentationState.YES) 1 else 0)

            glProgramSticker.setTexture(glTexture)
            glProgramSticker.setColorMatrix(settings.colorMatrix)

            glProgramSticker.setOutsideColor(OUTSIDE_COLOR_RGBA)

            glProgramSticker.setAspectRatio(aspectRatio)
            glProgramSticker.setCropRect(cropX, cropY, cropWidth, cropHeight)

            // Draw the sprite
            glLayerRect.draw()

            glLayerRect.unbind()
        }

        // After each preview frame the cache is checked again, so a zoom that changes the
        // on-screen size reloads it at the new size.
        if (requested.isPreview) {
            invalidateCache.post()
        }
    }

    /**
     * startPos holds the screen transform captured when a gesture starts, and each move is applied
     * to a fresh copy of it in formatPos. The fixed center fields are used while a corner handle
     * is dragged.
     */
    protected var startPos = TransformedVector()
    protected var formatPos = TransformedVector()
    protected var fixedCenterPointX = 0f
    protected var fixedCenterPointY = 0f
    protected var startMotionWithFixedCenterPoint = false

    /**
     * All pooled objects kept in the recycler are released together when recycler.recycle() runs;
     * a render is requested after every event, even for an inactive layer.
     */
    override fun onMotionEvent(event: PooledTouchEvent) {
        recycled@ run {
            val recycler = PoolKey.pool.obtain()
            if (settings.isActiveLayer) {
                updateUIElements()
                startPos.updateTransformationInt(imageToScreenUITransformation,
                        imageRect.width(),
                        imageRect.height())
                formatPos.updateTransformationInt(imageToScreenUITransformation,
                        imageRect.width(),
                        imageRect.height())

                val spriteCurrentScreenRect = obtainSpriteScreenBounds()
                recycler.keep(spriteCurrentScreenRect)

                val cropRect = showState.transformCrop(imageToScreenUITransformation, MultiRect.obtainKeyed(recycler))

                // When a gesture starts, the current settings are captured as the starting
                // transform and snapping state is reset.
                if (event.isCommitted) {
                    startPos.setNormalizedSource(settings.normalizedX, settings.normalizedY,
                            settings.clampedScale, settings.getRotationAngle())

                    // Grabbing a corner of the frame replaces the touch point with the sprite
                    // center, so the gesture diff is taken as if one pointer sat on the center.
                    startMotionWithFixedCenterPoint = boundingBoxUIElement.findLayerAtPos(event.root.getPoint(0)) is CornerElement
                    if (startMotionWithFixedCenterPoint) {
                        fixedCenterPointX = startPos.destinationX
                        fixedCenterPointY = startPos.destinationY
                        event.root.setTouchPoint(fixedCenterPointX, fixedCenterPointY)
                    }
                    val transformationEvent = event.root.computeDiff()
                    recycler.keep(transformationEvent)
                    val destinationRotation = transformationEvent.distance

                    // The starting destination is passed through the snap preview before the
                    // helper resets.
                    startPos.setDestination(
                            snappingHelper.previewX(startPos.destinationX, cropRect, spriteCurrentScreenRect),
                            snappingHelper.previewY(startPos.destinationY, cropRect, spriteCurrentScreenRect),
                            rotation = snappingHelper.previewRotation(startPos.destinationRotationRaw, destinationRotation))
                    snappingHelper.reset()
                } else if (event.isActionUp) {
                    snappingHelper.reset()
                } else {
                    if (startMotionWithFixedCenterPoint) {
                        event.root.setTouchPoint(fixedCenterPointX, fixedCenterPointY)
                    }

                    // Each move starts again from startPos and applies the whole diff since the
                    // gesture began, rather than adding up small steps.
                    formatPos.setDestination(startPos.destinationX, startPos.destinationY, startPos.destinationRadiusRaw, startPos.destinationRotationRaw)

                    val transformationEvent = event.root.computeDiff()
                    recycler.keep(transformationEvent)
                    formatPos.translateDestination(transformationEvent.xDiff, transformationEvent.yDiff)
                    formatPos.setDestinationRotation(formatPos.destinationRotationRaw + transformationEvent.angleDiff)
                    formatPos.setDestinationRadius(formatPos.destinationRadiusRaw * transformationEvent.scale)

                    val destinationRotation = transformationEvent.distance
                    // SNAP ROTATION
                    run {
                        // Rotation snaps more strongly during multi-touch or a corner drag.
                        val isStronger = event.pointerCount() > 1 || startMotionWithFixedCenterPoint
                        formatPos.setDestinationRotation(snappingHelper.snapRotation(
                                formatPos.destinationRotationRaw, destinationRotation, isStronger))
                    }

                    formatPos.setDestinationPosition(
                            snappingHelper.snapX(formatPos.destinationX, cropRect, spriteCurrentScreenRect),
                            snappingHelper.snapY(formatPos.destinationY, cropRect, spriteCurrentScreenRect))

                    // After snapping, the sprite center is clamped inside the crop rect, so a
                    // sticker can never be dragged fully out of the visible image.
                    formatPos.setDestinationPosition(
                            clampBetween(formatPos.destinationX, cropRect.getLeft(), cropRect.getRight()),
                            clampBetween(formatPos.destinationY, cropRect.getTop(), cropRect.getBottom()),
                    )
                    settings.setTransform(formatPos.relativeSourceX,
                            formatPos.relativeSourceY,
                            formatPos.sourceRotationRaw,
                            formatPos.relativeSourceRadius)
                    // Shifting startPos by the snap offset makes later moves, which are computed
                    // from startPos, include it.
                    if (snappingHelper.hasOffset()) {
                        startPos.translateDestination(snappingHelper.offsetX, snappingHelper.offsetY)
                    }
                }
            }
            recycler.recycle()
        }
        render()
    }

    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)
        // Snap guides and the bounding frame are drawn only for the active layer. The bounds are
        // taken with and without rotation for the snapping helper.
        if (settings.isActiveLayer) {

            val recycler = PoolKey.pool.obtain()
            val snappingHelper = this.snappingHelper
            val spriteCurrentScreenRect = obtainSpriteScreenBounds(false)
            recycler.keep(spriteCurrentScreenRect)
            val spriteScreenVector: TransformedVector = recycler.keep(obtainSpriteVector(imageToScreenUITransformation))
            val spriteCurrentScreenRectWithRotation = recycler.keep(obtainSpriteScreenBounds(true))

            snappingHelper.draw(canvas, spriteScreenVector, spriteCurrentScreenRect,
                    spriteCurrentScreenRectWithRotation, showState.transformCrop(imageToScreenUITransformation, MultiRect.obtainKeyed(recycler)))
            recycler.recycle()

            updateUIElements()
            boundingBoxUIElement.draw(canvas)
        }
    }

    /**
     * Copies the current position, rotation and on-screen size of the sprite into the bounding
     * frame in screen space.
     */
    protected fun updateUIElements() {
        val screamSpriteVector = TransformedVector.obtain()
        screamSpriteVector.updateTransformationInt(imageToScreenUITransformation, imageRect.width(), imageRect.height())
        screamSpriteVector.setNormalizedSource(settings.normalizedX, settings.normalizedY, settings.clampedScale, settings.getRotationAngle())

        boundingBoxUIElement.let {
            it.setParentMatrix(imageToScreenUITransformation)
            it.setPosition(screamSpriteVector.sourceX, screamSpriteVector.sourceY)
            it.setRotation(screamSpriteVector.sourceRotationRaw)

            val spriteScreenRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
            it.setSize(spriteScreenRect.width(), spriteScreenRect.height())
            spriteScreenRect.recycle()
        }

        screamSpriteVector.recycle()
    }

    /**
     * After a rebind the old texture contents can't be trusted, so the cache state is reset and
     * the next load goes ahead.
     */
    override fun onRebound() {
        super.onRebound()
        isCacheLoading = false
        isInitialTextureRendered = false
        cachePixelSize = -1L
        render()
    }


    //endregion
    //region ==================================== Load Image Methods ==============================

    private val previewSize: Long
        get() {
            // The on-screen area of the sprite in pixels, so a 300x200 screen rect gives 60000. It
            // is 0 while imageRect is unknown, which makes asynchronous loads return without
            // loading.
            return if (imageRect.width() > 0 && imageRect.height() > 0) {
                val screenMapping = obtainSpriteDestinationRect(imageToScreenUITransformation)
                val pixelCount = screenMapping.width() * screenMapping.height()
                screenMapping.recycle()
                pixelCount.roundToLong()
            } else {
                0L
            }
        }

    /**
     * Fits the sprite size into a square of the destination radius, centers it on the origin, then
     * moves, mirrors and optionally rotates it into screen space. The caller must recycle the
     * result.
     */
    protected fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {
        val spriteModalVector = obtainSpriteVector(imageToScreenUITransformation)
        val screenRect = MultiRect.fitInto(spriteWidth.toDouble(),
                spriteHeight.toDouble(),
                spriteModalVector.destinationRadiusRaw.toDouble(),
                spriteModalVector.destinationRadiusRaw.toDouble())
        screenRect.offset(-screenRect.centerX(), -screenRect.centerY())

        val transformation = Transformation.obtain()

        transformation.postTranslate(spriteModalVector.destinationX, spriteModalVector.destinationY)
        if (settings.isHorizontalMirrored()) {
            transformation.postScale(-1f, 1f, spriteModalVector.destinationX, spriteModalVector.destinationY)
        }
        if (withRotation) {
            transformation.postRotate(spriteModalVector.destinationRotationRaw, spriteModalVector.destinationX, spriteModalVector.destinationY)
        }
        transformation.mapRect(screenRect)
        transformation.recycle()

        spriteModalVector.recycle()
        return screenRect
    }

    /**
     * Obtains the sprite rect, sized for the given transformation and centered at the origin
     */
    protected fun obtainSpriteDestinationRect(transformation: Transformation): MultiRect {
        val spriteVector = obtainSpriteVector(transformation)

        // Sizes are raised to at least 1 so that a sprite whose source size is not yet known gives
        // a square instead of an empty rect.
        val destinationRect = MultiRect.fitInto(spriteWidth.toDouble().coerceAtLeast(1.0),
                spriteHeight.toDouble().coerceAtLeast(1.0),
                spriteVector.sourceRadiusRaw.toDouble(),
                spriteVector.sourceRadiusRaw.toDouble())
        destinationRect.offset(-destinationRect.centerX(), -destinationRect.centerY())
        spriteVector.recycle()
        return destinationRect
    }

    /**
     * The returned vector is pooled, and the caller must recycle it.
     */
    protected fun obtainSpriteVector(transformation: Transformation?): TransformedVector = TransformedVector.obtain().also {
        it.updateTransformationInt(transformation, imageRect.width(), imageRect.height())
        it.setNormalizedSource(settings.normalizedX,
                settings.normalizedY,
                settings.clampedScale,
                settings.rotation)
    }

    /**
     * Creates a Matrix that moves the sprite to its source position, mirrors it if needed and
     * rotates it
     */
    protected fun obtainSpriteMatrix(): Transformation {
        val spriteVector = obtainSpriteVector(null)

        val texMatrix = Transformation.obtain()
        // Each post-operation applies after the previous ones, so the mirror happens around the
        // sprite center before the rotation.
        texMatrix.postTranslate(spriteVector.sourceX, spriteVector.sourceY)
        if (settings.isHorizontalMirrored()) {
            texMatrix.postScale(-1f, 1f, spriteVector.sourceX, spriteVector.sourceY)
        }
        texMatrix.postRotate(spriteVector.sourceRotationRaw, spriteVector.sourceX, spriteVector.sourceY)
        spriteVector.recycle()
        return texMatrix
    }

    /**
     * Runs only when the image rect is known and a texture has been rendered; otherwise it waits
     * for the next call after a cache load.
     */
    protected fun setImageDimensions() {

        if (imageRect.width() != 0) {
            if (isInitialTextureRendered) {

                if (!settings.isPositioned) {
                    val spriteVector = obtainSpriteVector(imageToScreenUITransformation)
                    val cropRect = showState.transformCrop(imageToScreenUITransformation, MultiRect.obtain())
                    // An unplaced sticker is centered in the crop with rotation 0 and a size of
                    // 0.75 of the shorter crop side; for an 800x600 crop that is 450.
                    spriteVector.setDestination(cropRect.centerX(), cropRect.centerY(), min(cropRect.width(), cropRect.height()) * .75f, 0f)
                    cropRect.recycle()

                    settings.setTransform(
                            spriteVector.relativeSourceX,
                            spriteVector.relativeSourceY, spriteVector.sourceRotationRaw,
                            spriteVector.relativeSourceRadius)
                    spriteVector.recycle()
                    // If the image is currently flipped horizontally, a newly placed sticker is
                    // flipped as well.
                    val flipPosition = stateHandler.get(TransformSettings::class.java).isHorizontalFlipped()
                    if (flipPosition) {
                        settings.flipHorizontal()
                    }
                }

                render()
            }
        }
    }

    /**
     * The task that will load the cache of the sprite
     */
    protected inner class LoadPictureCacheTask : BackgroundTask(renderTaskID) {
        private val paint = Paint().apply {
            isAntiAlias = false
            isFilterBitmap = true
        }

        /**
         * run holds both this lock and the instance monitor, so two runs never overlap.
         */
        private val lock = ReentrantLock()
        private var sourceProvider: StickerAsset? = null

        /**
         * Calculates the factor that scales the shorter side of the input down to
         * `MASK_SIZE_IN_PIXEL` pixels for the segmentation input. Smaller inputs keep their size.
         */
        private fun getDownscaleFactor(inputWidth: Float, inputHeight: Float): Float {
            // For 1024x512 the ratio is 2, so the height decides: 512/256 gives factor 2 and a
            // 512x256 input. A 200x100 image gives 100/256, which is raised to 1.
            val widthFactor = inputWidth / inputHeight < 1f
            val downscaleFactor = if (widthFactor) inputWidth / MASK_SIZE_IN_PIXEL else inputHeight / MASK_SIZE_IN_PIXEL

            return max(downscaleFactor, 1f)
        }

        @Synchronized
        fun renderCache() {
            // Only a GlCanvasTexture can be drawn into here; with any other texture type the
            // method returns without changing any state.
            val glTextureForRender = glTexture as? GlCanvasTexture ?: return
            val loadCachePixelSize = loadCachePixelSize.coerceAtLeast(CACHE_THRESHOLD)

            val source = sourceProvider
            if (source == null) {
                flagAsIncomplete()
                return
            }

            val stickerSource = source.stickerSource.also {
                it.setContext(stateHandler.context)
            }

            val size: IntArray = stickerSource.size.let { intArrayOf(it.width, it.height) }
            setSourceSize(size[0], size[1])
            // For raster stickers, cache sizes are limited to the source pixel count.
            maxCachePixelSize = if (stickerSource.isVector) {
                Long.MAX_VALUE
            } else ceil((size[0] * size[1]).toDouble()).toLong()


            // The cache keeps the sticker's aspect ratio, with width times height close to the
            // requested pixels. Aspect 2 with 20000 pixels gives sqrt(40000)=200 by
            // sqrt(10000)=100. Each side is separately capped at 2048.
            val spriteAspectRatio = size[0].toDouble() / size[1].toDouble()


            val cacheWidth = min(sqrt(spriteAspectRatio * loadCachePixelSize).toInt(), 2048)
            val cacheHeight = min(sqrt(loadCachePixelSize.toDouble() / spriteAspectRatio).toInt(), 2048)


            val scaledBitmap: Bitmap? = stickerSource.getBitmap(cacheWidth, cacheHeight, true)
            if (scaledBitmap == null) {
                flagAsIncomplete()
                return
            }

            // The flag is cleared only once an input bitmap is obtained, so a failed fetch is
            // retried on the next cache render. The call passes !isHeadlessRenderer as its first
            // argument.
            if (segmentationNeedUpdate) {
                val bitmapDownscaleFactor = getDownscaleFactor(size[0].toFloat(), size[1].toFloat())

                val width: Int = (size[0] / bitmapDownscaleFactor).toInt()
                val height: Int = (size[1] / bitmapDownscaleFactor).toInt()
                val segmentationInputBitmap: Bitmap? = stickerSource.getBitmap(width, height, true)

                if (segmentationInputBitmap != null) {
                    segmentationNeedUpdate = false

                    segmentationHelper.segment(!isHeadlessRenderer) { segmentationInputBitmap }
                }
            }

            glTextureForRender.setSize(cacheWidth, cacheHeight)

            // The canvas is cleared first so that transparent sticker pixels don't keep older
            // content. Unlocking in finally releases the canvas even if drawing throws.
            val canvas = glTextureForRender.lockCanvas()
            if (canvas != null) {
                try {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                    val canvasBounds = MultiRect.obtainFromInts(0, 0, cacheWidth, cacheHeight)

                    canvas.drawBitmap(scaledBitmap, null, canvasBounds, paint)
                    canvasBounds.recycle()
                    // The scaled bitmap is recycled once drawn; the texture holds the only
                    // remaining copy.
                    scaledBitmap.recycle()
                } finally {
                    glTextureForRender.unlockCanvas()
                }
            } else {
                flagAsIncomplete()
                isInitialTextureRendered = false
                return
            }

            isInitialTextureRendered = true
        }

        /**
         * This runs after every renderCache, including early returns. It clears the loading flag
         * and lets the main thread place the sprite and replay a deferred refresh.
         */
        fun finishLoad() {
            isCacheLoading = false
            ThreadUtils.runOnMainThread(setImageDimensionTask)
            render()
        }

        @Synchronized
        override fun run() {
            lock.withLock {
                sourceProvider = settings.activeSticker
                renderCache()
                finishLoad()
            }
        }
    }
    //endregion

    companion object {

        /**
         * Target length in pixels for the shorter side of the segmentation input.
         */
        private val MASK_SIZE_IN_PIXEL: Int = 256
        /**
         * Opaque dark gray, with each color channel at 24/255, given to the shader as the outside
         * color.
         */
        private val OUTSIDE_COLOR_RGBA = floatArrayOf(24f / 255f, 24f / 255f, 24f / 255f, 1f)

        //region ==================================== Statics =========================================
        /** The minimal cache size and step in pixels */
        @JvmField
        var CACHE_THRESHOLD = 128 * 128L
        /** Amount in DP the snap area for the sprite is  */
        @JvmField
        var SNAP_RANGE_IN_DP = 10f
        /** Padding for the area where the image should get snap on bottom side  */
        @JvmStatic
        var SNAP_PADDING_BOTTOM = 0.05F
        /** Padding for the area where the image should get snap on right side  */
        @JvmStatic
        var SNAP_PADDING_RIGHT = 0.05F
        /** Padding for the area where the image should get snap on left side  */
        @JvmStatic
        var SNAP_PADDING_LEFT = 0.05F
        /** Padding for the area where the image should get snap on top side  */
        @JvmStatic
        var SNAP_PADDING_TOP = 0.05F

        /** if the sprite should snap to vertical center  */
        @JvmStatic
        var SNAP_TO_VERTICAL_CENTER = true
        /** if the sprite should snap to horizontal center  */
        @JvmStatic
        var SNAP_TO_HORIZONTAL_CENTER = true

        /** this are the 90° degree step snapping points for the sprite rotation  */
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS_90 = floatArrayOf(0f, 90f, 180f, 270f, 360f)
        /** this are the 45° degree step snapping points for the sprite rotation  */
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS_45 = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /**
         * This are the points where the rotation should snap to. The 0 and 360 degree need to be
         * the first and the last element. The degree points in between need to be sorted ascending
         * by the Float Value of the degree (x.0E2f)
         */
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS = SORTED_ROTATION_SNAP_POINTS_45
        //endregion
    }
}
