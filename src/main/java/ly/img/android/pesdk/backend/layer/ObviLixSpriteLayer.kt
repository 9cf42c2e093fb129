/*
 * Renders an ObviLix text design as a sprite layer. A RenderTask lays out the text and draws it
 * into a GL canvas texture, onDrawLayer maps that texture onto a quad placed by the layer
 * settings, and onMotionEvent turns touch gestures into position, size, rotation and padding
 * changes with snapping. Geometry comes from obtainSpriteVector, which combines the image bounds,
 * a transformation and the normalized settings, and the rect and matrix helpers build on it.
 * glSetup must run before any texture render, because requestTextureRender does nothing until
 * glTexture is initialized. Volatile flags coordinate drawing with RenderTask: renderInProgress
 * blocks overlapping renders and textureReady gates drawing.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import app.geometry.MultiRect
import app.geometry.PoolKey
import app.geometry.Transformation
import events.StateChangeListener
import app.obvilix.ObviLix
import ly.img.android.opengl.textures.GlCanvasTexture as GlTexture
import text.layout.TextLayoutRenderer
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sqrt
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.TexturedQuad
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ClampUtils
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformUtils
import ly.img.android.pesdk.utils.TransformedVector
import snapping.SnapHelper
import programs.InvertCutProgram
import programs.StickerProgram
import render.RenderRequest
import ui.frame.CornerElement
import ui.frame.ThumbPairElement
import res.Drawables

/**
 * A sprite layer whose content is a rendered text design. It listens to its own settings while
 * attached to the UI, and it draws editing handles and snap guides only while it is the active
 * layer.
 */
@SuppressLint("ViewConstructor")
open class ObviLixSpriteLayer(
    stateHandler: StateHandler,
    settings: ObviLixLayerSettings,
) : SpriteLayer(stateHandler, settings), StateChangeListener {

    /**
     * Shared defaults for all instances. The snap-related values are read once, when a layer
     * constructs its SnapHelper, so changing them later affects only layers created afterwards.
     * tintColor, an opaque RGBA value in the 0..1 range, is read on every draw as the sticker
     * program's outside color, so changing it affects existing layers too.
     */
    companion object {
        /** Tint color passed to the sticker program. */
        @JvmField
        var tintColor: FloatArray = floatArrayOf(
            24f / 255, 24f / 255, 24f / 255, 1f
        )
        @JvmField
        var defaultStrokeWidth = 5f
        @JvmField
        var defaultOutlineWidth = 10f
        var defaultFadeStart = 0.05f
        var defaultFadeEnd = 0.05f
        var defaultBorderRadius = 0.05f
        var defaultEdgeSoftness = 0.05f
        var defaultKeepAspect = true
        var defaultSnapEnabled = true
        /** Array of snap angles in degrees. */
        @JvmField
        var defaultAngles: FloatArray = floatArrayOf(0f, 90f, 180f, 270f, 360f)
        /** Array of snap angles in degrees. */
        var rotationSteps: FloatArray = floatArrayOf(
            //@formatter:off
            0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f
            //@formatter:on
        )

        /**
         * Refers to the same array object as rotationSteps at companion initialization. Assigning
         * a new array to rotationSteps later does not change this value, while editing elements in
         * place affects both.
         */
        var rotationSnapValues: FloatArray = rotationSteps
    }

    private val layerSettings: ObviLixLayerSettings = settings
    /**
     * identityHashCode gives each instance its own tag, which names its RenderTask.
     */
    private val logTag = "StickerRenderer" + System.identityHashCode(this)
    private var paint: Paint = Paint()
    /**
     * -1 means no texture size has been recorded yet, so the next requestTextureRender renders
     * whatever the threshold. refresh and onRebound reset it to force a render.
     */
    private var lastRenderSize: Long = -1
    /**
     * The pixel count chosen by requestTextureRender, read by renderBitmap as its target area.
     */
    private var renderedSize: Long = -1
    private val maxRenderSize = Long.MAX_VALUE

    /**
     * The image rect from setImageRect. Every sprite vector scales its normalized settings against
     * its width and height, and loadBitmapCache does nothing while it is empty.
     */
    private val imageBounds = Rect()

    /**
     * Reused across motion events. spriteTransform holds the sprite as it was when the gesture was
     * committed, touchTransform holds the working result of each move, and gestureTransform holds
     * the anchor and radius of the padding thumb.
     */
    private var spriteTransform = TransformedVector()
    private var touchTransform = TransformedVector()
    private var gestureTransform = TransformedVector()
    private val renderTask = RenderTask()
    /**
     * Built once from the companion defaults and rotationSnapValues. It supplies snap previews,
     * snapping and the guides drawn in onDrawUI.
     */
    private val snapHelper = SnapHelper(
        defaultOutlineWidth,
        defaultFadeEnd,
        defaultFadeStart,
        defaultBorderRadius,
        defaultEdgeSoftness,
        defaultSnapEnabled,
        defaultKeepAspect,
        rotationSnapValues,
        stateHandler
    )
    /**
     * The handle frame around the sprite. updateUIElements positions it, and onMotionEvent
     * hit-tests it to choose padding or rotation gestures.
     */
    private val uiElements: ThumbPairElement = ThumbPairElement(Drawables.defaultInstance)
    /**
     * Holds the text layout. getScale is used as the width-over-height ratio for texture sizing
     * and for the layer's scale factor.
     */
    private val textRenderer: TextLayoutRenderer = TextLayoutRenderer(stateHandler)
    private val transformSettings: TransformSettings = settings.getStateModel(TransformSettings::class.java)

    /**
     * Created in glSetup; none of these may be used before it runs.
     */
    private lateinit var glLayerRect: TexturedQuad
    private lateinit var glInvertCutRect: TexturedQuad
    private lateinit var glTexture: GlTexture
    private lateinit var glProgramSticker: StickerProgram
    private lateinit var glProgramInvertCut: InvertCutProgram
    private lateinit var glClearScissor: GlClearScissor

    /**
     * Multiplies renderedSize to give the texture's target pixel count.
     */
    private val pixelDensity = 1f
    private var displayMetrics = getResources().displayMetrics

    /**
     * Long side doubled over short side of imageBounds, set by setImageRect. updateUIElements
     * divides the padding by it and onMotionEvent multiplies by it, so the two conversions mirror
     * each other.
     */
    private var aspectRatio = 2f

    /**
     * The sprite center at gesture commit. Rotating gestures pin the touch point here.
     */
    private var savedPositionX = 0f
    private var savedPositionY = 0f

    /**
     * Display size, set in applyScreenSize, that caps the texture pixel count. Until it is set,
     * the screen-area cap in requestTextureRender reduces every size to 0.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Size of the last rendered texture, set by setSourceSize. The rect helpers fit this aspect
     * into the sprite radius.
     */
    private var sourceWidth = 0
    private var sourceHeight = 0

    /**
     * Set by refresh and consumed by RenderTask.run, which turns it into a new text layout.
     */
    @Volatile
    private var spriteRenderNeeded = false

    @Volatile
    private var renderDeferred = false

    /**
     * True from the moment requestTextureRender starts a render until RenderTask.onRenderFinished.
     * While it is set, loadBitmapCache and requestTextureRender do nothing.
     */
    @Volatile
    private var renderInProgress = false

    /**
     * Set once renderBitmap has drawn. onDrawLayer flags the layer incomplete and draws nothing
     * while it is false, and clears it when the GL texture reports it is not ready.
     */
    @Volatile
    private var textureReady = false

    /**
     * Gesture mode chosen at commit. spriteTouched means the padding thumb was hit; isRotating
     * means a thumb or a corner element was hit.
     */
    private var isRotating = false
    private var spriteTouched = false

    init {
        willDrawUi = true
    }

    /**
     * Resets the paint, reads the display size and places the sprite at its default spot if the
     * settings were never positioned, then redraws. setImageRect calls it after every image rect
     * change.
     */
    private fun applyScreenSize() {
        paint.apply {
            alpha = 255
            isFilterBitmap = true
            isAntiAlias = true
        }
        val dm = displayMetrics
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels

        if (!layerSettings.isPositioned) {
            resetSpriteTransform()
        }

        render()
    }

    /**
     * Called from renderBitmap with the new texture size. If the layer scale was never set and the
     * layout is taller than wide (ratio below 1), the size is divided by the ratio before the
     * scale factor is stored; for example, 0.5 doubles the size.
     */
    private fun setSourceSize(width: Int, height: Int) {
        sourceWidth = width
        sourceHeight = height

        val aspectRatio = textRenderer.getScale()
        if (layerSettings.isScaleUnset() && aspectRatio < 1f) {
            layerSettings.setSize(layerSettings.getClampedSize() / aspectRatio)
        }
        layerSettings.setScaleFactor(aspectRatio.toDouble())

        render()
    }

    /**
     * Clamps the requested pixel count to at least 128×128 and at most the screen area. It then
     * starts RenderTask only when no render is running, the texture exists and the size has moved
     * far enough from the last render.
     */
    protected fun requestTextureRender(size: Long, sync: Boolean) {
        var newSize = size
        // If requested size has changed a new texture needs to be rendered
        if (newSize < 128 * 128) newSize = 128 * 128
        if (newSize > screenWidth * screenHeight) newSize = (screenWidth * screenHeight).toLong()
        if (newSize > maxRenderSize) newSize = maxRenderSize

        if (!renderInProgress && this::glTexture.isInitialized) {
            val texture = glTexture
            // The pixels added by growing the texture by 2 per side, which is 2w+2h+4. A 100×50
            // texture gives 304. renderBitmap caps each side at 2048, so this stays far below
            // 16384 and the 16384 floor applies.
            val treshHold
                    = (texture.width + 2) * (texture.height + 2) - texture.width * texture.height
            val minTresshHold = if (treshHold < 128 * 128) 128 * 128
            else treshHold
            // A first render (lastRenderSize -1) always passes. Otherwise, a last size of 50000
            // and a new size of 60000 differ by 10000, which is under 16384, so the texture is
            // kept.
            if (lastRenderSize < 0 || abs(newSize - lastRenderSize) >= minTresshHold) {
                // Set before the task runs, so a second request that arrives in the meantime is
                // refused. RenderTask.onRenderFinished clears it.
                renderInProgress = true
                renderedSize = newSize
                lastRenderSize = newSize
                // run() executes on the calling thread, while start() hands the work to the
                // background task.
                if (sync) {
                    renderTask.run()
                } else {
                    renderTask.start()
                }
            }
        }
    }

    /**
     * Sizes the texture request from the padded source rect in UI coordinates. It returns true
     * whenever a request was made, even if requestTextureRender then skipped the render. It
     * returns false when a render is running or the image rect is empty.
     */
    protected fun loadBitmapCache(sync: Boolean = false): Boolean {
        if (!renderInProgress && imageBounds.width() > 0 && imageBounds.height() > 0) {
            val rect = obtainSpriteSourceRect(imageToScreenUITransformation)
            // A 300×200 rect requests 60000 pixels.
            val size = (rect.width() * rect.height()).roundToLong()
            requestTextureRender(size, sync)
            rect.recycle()
            return true
        }
        return false
    }

    /**
     * Returns a rect centered on the origin, with the texture's aspect fitted into a square of
     * sourceRadiusRaw per side and grown by padding times that radius. The caller must recycle it.
     */
    protected fun obtainSpriteSourceRect(transformation: Transformation): MultiRect {
        val vector = obtainSpriteVector(transformation)
        val rect = MultiRect.fitInto(
            sourceWidth.toDouble(), sourceHeight.toDouble(),
            vector.sourceRadiusRaw.toDouble(), vector.sourceRadiusRaw.toDouble()
        )
        // Centering on the origin lets obtainSpriteMatrix translate and rotate about the sprite
        // center.
        rect.offset(-rect.centerX(), -rect.centerY())
        rect.expand((layerSettings.padding * vector.sourceRadiusRaw).toFloat())
        vector.recycle()
        return rect
    }

    /**
     * Keeps the sprite's mirroring in step with the image's horizontal flip. flipHorizontal
     * toggles, so it is called only when the two differ.
     */
    fun onTransformSettingsChanged(transformSettings: TransformSettings) {
        if (transformSettings.isHorizontalFlipped() != layerSettings.isHorizontalMirrored()) {
            layerSettings.flipHorizontal()
        }
    }

    /**
     * When sync is false during a running render, the request is only recorded and false is
     * returned. Otherwise a new layout is requested, lastRenderSize is reset so the size threshold
     * cannot skip the render, and the texture renders on the calling thread.
     */
    protected fun refresh(sync: Boolean = true): Boolean {
        return if (renderInProgress && !sync) {
            renderDeferred = true
            false
        } else {
            spriteRenderNeeded = true
            lastRenderSize = -1
            loadBitmapCache(true)
        }
    }

    /**
     * Centers the sprite in the crop rect, with a radius of 0.75 of the crop's shorter side and no
     * rotation; an 800×600 crop gives 450. It stores this as the normalized placement and matches
     * the mirroring to the image flip. PoolKey.use recycles the tracked vector and rect at the
     * end.
     */
    protected open fun resetSpriteTransform() {
            PoolKey.use { key ->
                val vector = obtainSpriteVector(imageToScreenUITransformation)
                key.track(vector)

                val cropRect = showState.computeCropRect()
                key.track(cropRect)

                vector.setDestination(
                    cropRect.centerX(),
                    cropRect.centerY(),
                    Math.min(cropRect.width(), cropRect.height()) *
                            0.75f, 0f
                )

                layerSettings.placeSticker(
                    vector.relativeSourceX,
                    vector.relativeSourceY,
                    vector.sourceRotationRaw,
                    vector.relativeSourceRadius
                )

                if (transformSettings.isHorizontalFlipped() !=
                    layerSettings.isHorizontalMirrored()
                ) {
                    layerSettings.flipHorizontal()
                }
            }
    }

    /**
     * A click counts only when isInBitmap places it inside the sprite.
     */
    override fun doRespondOnClick(event: PooledTouchEvent): Boolean {
        return isInBitmap(event)
    }

    /**
     * Creates the GL objects with a 1×1 texture that renderBitmap later resizes, and sets
     * premultiplied on the sticker program. It then renders the first texture synchronously and
     * returns refresh's result.
     */
    override fun glSetup(): Boolean {
        // Setup open GL program and texture for render
        glLayerRect = TexturedQuad()
        glInvertCutRect = TexturedQuad()
        glTexture = GlTexture(1, 1).also {
            it.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
        glProgramSticker = StickerProgram().apply {
            premultiplied = true
        }
        glProgramInvertCut = InvertCutProgram()
        glClearScissor = GlClearScissor()

        return refresh(true)
    }

    /**
     * Maps the first pointer through the inverse sprite matrix into sprite-local coordinates,
     * where the sprite rect is centered on the origin. It then tests the point against the
     * destination rect grown by 10 density-scaled units per side.
     */
    protected fun isInBitmap(event: PooledTouchEvent): Boolean {
        val rect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        rect.expand(10 * uiDensity)
        val touch = event.getPoint(0)
        val inverted = obtainSpriteMatrix().inverted()
        inverted.mapPoints(touch)
        inverted.recycle()
        val result = rect.contains(touch[0], touch[1])
        rect.recycle()
        return result
    }

    /**
     * Sprite coordinates are relative to the whole image, not to the crop.
     */
    override fun isRelativeToCrop(): Boolean {
        return false
    }

    /**
     * Like obtainSpriteSourceRect but without padding: the bare sprite area centered on the
     * origin. The caller recycles it.
     */
    protected fun obtainSpriteDestinationRect(transformation: Transformation): MultiRect {
        // Create the destination rect from the sticker for the given transformation
        val vector = obtainSpriteVector(transformation)
        val rect = MultiRect.fitInto(
            sourceWidth.toDouble(), sourceHeight.toDouble(),
            vector.sourceRadiusRaw.toDouble(), vector.sourceRadiusRaw.toDouble()
        )
        rect.offset(-rect.centerX(), -rect.centerY())
        vector.recycle()

        return rect
    }

    /**
     * Built from a vector with no transformation, so the matrix stays in image coordinates. The
     * order is translate to the center, mirror about it if set, then rotate about it. onDrawLayer
     * appends the request transformation after this.
     */
    protected fun obtainSpriteMatrix(): Transformation {
        // Obtain matrix from sprite
        val vector = obtainSpriteVector(null)
        val matrix: Transformation =
            Transformation.obtain()
        matrix.postTranslate(vector.sourceX, vector.sourceY)
        if (layerSettings.isHorizontalMirrored()) {
            matrix.postScale(-1f, 1f, vector.sourceX, vector.sourceY)
        }
        matrix.postRotate(vector.sourceRotationRaw, vector.sourceX, vector.sourceY)
        vector.recycle()

        return matrix
    }

    /**
     * Screen-space bounds. The origin-centered rect sized by destinationRadiusRaw is moved to the
     * destination center, mirrored if set and rotated only when withRotation is true, then mapped
     * by mapRect.
     */
    protected fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {
        // Create the screen bounds of the sprite
        val vector =
            obtainSpriteVector(imageToScreenUITransformation)
        val rect = MultiRect.fitInto(
            sourceWidth.toDouble(), sourceHeight.toDouble(),
            vector.destinationRadiusRaw.toDouble(),
            vector.destinationRadiusRaw.toDouble()
        )
        rect.offset(-rect.centerX(), -rect.centerY())
        val matrix = Transformation.obtain()
        matrix.postTranslate(vector.destinationX, vector.destinationY)
        if (layerSettings.isHorizontalMirrored()) {
            matrix.postScale(-1f, 1f, vector.destinationX, vector.destinationY)
        }
        if (withRotation) {
            matrix.postRotate(vector.destinationRotationRaw, vector.destinationX, vector.destinationY)
        }
        matrix.mapRect(rect)
        matrix.recycle()
        vector.recycle()

        return rect
    }

    /**
     * Obtains a pooled vector that combines imageBounds and the optional transformation with the
     * normalized position, clamped size and rotation from the settings. Callers must recycle it or
     * track it in a PoolKey.
     */
    protected fun obtainSpriteVector(transformation: Transformation?): TransformedVector {
        val vector = TransformedVector.obtain()
        vector.updateTransformationInt(transformation, imageBounds.width(), imageBounds.height())
        vector.setNormalizedSource(
            layerSettings.normalizedX,
            layerSettings.normalizedY,
            layerSettings.getClampedSize(),
            layerSettings.getRotationAngle()
        )
        return vector
    }

    override fun onActivated() {
        super.onActivated()
        render()
    }

    /**
     * Subscribes to settings events only while attached; onDetachedFromUI removes the listener
     * again.
     */
    protected override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        layerSettings.addChangeListener(this)
    }

    override fun onDeactivated() {
        super.onDeactivated()
        render()
    }

    protected override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        layerSettings.removeChangeListener(this)
    }

    /**
     * Draws the inverted cut-out fill, when enabled, and then the texture quad for one render
     * request. Non-final requests may re-render the texture synchronously at the on-screen size,
     * and final ones queue a cache load afterwards.
     */
    protected override fun onDrawLayer(requested: RenderRequest) {
        // Draw the text design texture
            PoolKey.use { key ->

            if (!textureReady) {
                // Texture is not ready
                flagAsIncomplete()
                // return@use leaves only the PoolKey block, so the final-request cache load below
                // still runs.
                return@use
            }
            // Obtain sticker matrix to align the sprite
            val matrix = obtainSpriteMatrix()
            // Add render request matrix to transformation
            matrix.postConcat(requested.transformation)
            // View to update vertex and crop for texture coordinates
            val view = requested.region
            // Obtain crop rect
            val cropRect = transformSettings.computeCropRect(requested.transformation)
            // The crop in request coordinates. It feeds both the texture coordinates and the
            // normalized crop uniforms.
            key.track(cropRect)

            // expand(-1f) shrinks the rect by 1 on each side, keeping the cut-out just inside the
            // sprite edge.
            val cutOutRect = obtainSpriteDestinationRect(requested.transformation).expand(-1f)
            key.track(cutOutRect)

            // rect2 includes padding and rect1 does not: the cut-out quad covers the padded area,
            // and the sprite quad covers only the sprite.
            val rect2 = obtainSpriteSourceRect(requested.transformation)
            key.track(rect2)
            val rect1 = obtainSpriteDestinationRect(requested.transformation)
            key.track(rect1)
            // Update vertices and texture coordinates of rectangle positions
            glLayerRect.updateVertices(rect1, matrix, requested.region)
            glLayerRect.updateTexCoords(rect1, matrix, cropRect)
            glInvertCutRect.updateVertices(rect2, matrix, requested.region)
            // The cut-out's texture coordinates come from cutOutRect with no matrix.
            glInvertCutRect.updateTexCoords(rect2, null, cutOutRect)

            // Get texture uniforms
            val normCenterX = cropRect.centerX() / view.width()
            val normCenterY = cropRect.centerY() / view.height()

            // Compute normalised crop
            val normWidth = cropRect.width() / view.width()
            val normHeight = cropRect.height() / view.height()
            // Shadows the field with the view's width over height.
            val aspectRatio: Float = view.width() / view.height()

            // The scissor limits the color fill to the crop area.
            if (layerSettings.isInverted) {
                val invertCutColor = layerSettings.color
                glClearScissor.setClipRect(cropRect, view).activate()
                glInvertCutRect.program = glProgramInvertCut
                glProgramInvertCut.setColor(
                    Color.red(invertCutColor) / 255f,
                    Color.green(invertCutColor) / 255f,
                    Color.blue(invertCutColor) / 255f,
                    Color.alpha(invertCutColor) / 255f
                )
                glInvertCutRect.draw()
                glInvertCutRect.unbind()
                glClearScissor.deactivate()
            }

            // During previews the texture follows the on-screen sprite size, and the threshold in
            // requestTextureRender avoids re-rendering for small changes.
            if (!requested.isFinal) {
                val rect = obtainSpriteDestinationRect(requested.transformation)
                requestTextureRender((rect.width() * rect.height()).roundToLong(), true)
                rect.recycle()
            }

            // Clearing textureReady makes later draws skip until renderBitmap sets it again.
            if (!glTexture.isReady) {
                // Texture is not ready
                flagAsIncomplete()
                textureReady = false
                return@use
            }
            // Draw texture to screen
            glLayerRect.program = glProgramSticker
            glProgramSticker.setTexture(glTexture)
            glProgramSticker.setColorMatrix(layerSettings.colorMatrix)
            glProgramSticker.setOutsideColor(tintColor)
            glProgramSticker.setAspectRatio(aspectRatio)
            glProgramSticker.setCropRect(
                normCenterX,
                normCenterY, normWidth, normHeight
            )
            glLayerRect.draw()
            glLayerRect.unbind()
        }

        // Final requests start an asynchronous cache load at the current UI size.
        if (requested.isFinal) {
            loadBitmapCache()
        }
    }

    /**
     * Only the active layer draws snap guides and the handle frame. key.recycle releases every
     * pooled object from the snap step before the frame is updated.
     */
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)
        if (layerSettings.isActiveLayer()) {
                val key = PoolKey.obtain()

                val spriteBounds = obtainSpriteScreenBounds(false)
                key.track(spriteBounds)

                val vector = obtainSpriteVector(imageToScreenUITransformation)
                key.track(vector)

                val rotatedBounds = obtainSpriteScreenBounds(true)
                key.track(rotatedBounds)

                // The guides get the unrotated bounds, the rotated bounds and the crop in screen
                // space.
                snapHelper.draw(
                    canvas, vector, spriteBounds,
                    rotatedBounds, showState.transformCrop(imageToScreenUITransformation, MultiRect.obtainKeyed(key))
                )

            key.recycle()

            updateUIElements()
            uiElements.draw(canvas)
        }
    }

    /**
     * Builds the same vector as obtainSpriteVector and pushes center, rotation, size and tint into
     * the frame. Thumbs show only for inverted layers, offset by the padding divided by
     * aspectRatio.
     */
    private fun updateUIElements() {
                val vector = TransformedVector.obtain()
                vector.updateTransformationInt(
                    imageToScreenUITransformation,
                    imageBounds.width(),
                    imageBounds.height()
                )
                vector.setNormalizedSource(
                    layerSettings.normalizedX,
                    layerSettings.normalizedY,
                    layerSettings.getClampedSize(),
                    layerSettings.getRotationAngle()
                )

                uiElements.setParentMatrix(imageToScreenUITransformation)
                uiElements.setPosition(vector.sourceX, vector.sourceY)
                uiElements.setRotation(vector.sourceRotationRaw)
                uiElements.isThumbsVisible = layerSettings.isInverted
                uiElements.thumbOffsetFactor = layerSettings.padding.toFloat() / aspectRatio

                if (layerSettings.isInverted) {
                    uiElements.setTintColor(layerSettings.color)
                } else {
                    uiElements.clearTint()
                }

                val rect = obtainSpriteDestinationRect(imageToScreenUITransformation)
                uiElements.setSize(rect.width(), rect.height())
                rect.recycle()

                vector.recycle()

    }

    /**
     * Turns touches into settings changes while the layer is active. A committed event chooses the
     * gesture mode by hit-testing the frame. Later events either resize the padding (thumb) or
     * move, scale, rotate and snap the sprite, and action-up only resets snapping. render() runs
     * after every event.
     */
    override fun onMotionEvent(event: PooledTouchEvent) {

        PoolKey.use { key ->
            if (layerSettings.isActiveLayer()) {
                updateUIElements()

                // All three vectors get the current screen mapping before any of them is used.
                spriteTransform.updateTransformationInt(
                    imageToScreenUITransformation,
                    imageBounds.width(),
                    imageBounds.height()
                )

                touchTransform.updateTransformationInt(
                    imageToScreenUITransformation,
                    imageBounds.width(),
                    imageBounds.height()
                )

                gestureTransform.updateTransformationInt(
                    imageToScreenUITransformation,
                    imageBounds.width(),
                    imageBounds.height()
                )

                // Compute screen and crop bounds
                val spriteRect = obtainSpriteScreenBounds()
                key.track(spriteRect)
                val cropRect = showState.transformCrop(imageToScreenUITransformation, MultiRect.obtainKeyed(key))

                // Loads the stored placement into spriteTransform, which later moves start from.
                if (event.isCommitted) {
                    // Sprite handling
                    spriteTransform.setNormalizedSource(
                        layerSettings.normalizedX,
                        layerSettings.normalizedY,
                        layerSettings.getClampedSize(),
                        layerSettings.getRotationAngle()
                    )

                    val touchPointer = event.root.getPoint(0)
                    val element = uiElements.findLayerAtPos(touchPointer)

                    // A thumb of the frame selects padding editing, and its screen position
                    // becomes the gesture anchor.
                    if (element != null
                                && element.colorResId == ThumbPairElement.thumbColor
                    ) {
                        spriteTouched = true
                        isRotating = true

                        val vector = uiElements.obtainVectorPos()
                        vector.setSource(element.x, element.y)
                        gestureTransform.setDestination(
                            vector.destinationX,
                            vector.destinationY
                        )
                        vector.recycle()

                        // The anchor radius is the padding divided by aspectRatio, as in
                        // updateUIElements, plus the sprite's own radius.
                        gestureTransform.setNormalizedSourceRadius(
                            layerSettings.scaledPadding / aspectRatio
                        )
                        gestureTransform.setDestinationRadius(
                            gestureTransform.destinationRadiusRaw +
                                    spriteTransform.destinationRadiusRaw
                        )
                    } else {
                        spriteTouched = false
                        // Without a thumb, a corner element starts a rotate gesture and anything
                        // else starts a move.
                        isRotating = element is CornerElement
                    }

                    // Pinning the touch point to the sprite center makes the diff measure against
                    // the center rather than the finger's start.
                    if (isRotating) {
                        savedPositionX = spriteTransform.destinationX
                        savedPositionY = spriteTransform.destinationY
                        event.root.setTouchPoint(savedPositionX, savedPositionY)
                    }

                    val result = event.root.computeDiff()
                    key.track(result)

                    // Only previews where snapping would place the sprite; snapHelper.reset then
                    // clears the snap state.
                    val scale = result.distance
                    spriteTransform.setDestination(
                        snapHelper.previewX(
                            spriteTransform.destinationX,
                            cropRect, spriteRect
                        ),
                        snapHelper.previewY(
                            spriteTransform.destinationY,
                            cropRect, spriteRect
                        ),
                        rotation = snapHelper.previewRotation(spriteTransform.destinationRotationRaw, scale)
                    )
                    snapHelper.reset()
                } else if (event.isActionUp) {
                    snapHelper.reset()
                } else {
                    // The pin is repeated for every move event of a rotate gesture.
                    if (isRotating) {
                        event.root.setTouchPoint(savedPositionX, savedPositionY)
                    }

                    if (spriteTouched) {
                        // The new padding radius is the anchor radius plus the pointer's distance
                        // term, minus the sprite radius, floored at 0. Multiplying by aspectRatio
                        // reverses the division used when drawing the thumbs.
                        val result = event.root.computeDiff()
                        val scale = gestureTransform.destinationRadiusRaw +
                                TransformUtils.distanceToPoint(
                                    result,
                                    gestureTransform.destinationX,
                                    gestureTransform.destinationY
                                )
                        touchTransform.setDestinationRadius(
                            (scale - spriteTransform.destinationRadiusRaw).coerceAtLeast(0f)
                        )
                        layerSettings.setPaddingFromSize(
                            touchTransform.relativeSourceRadius * aspectRatio
                        )
                        result.recycle()
                    } else {
                        // Each move starts again from spriteTransform, not from the previous
                        // move's result.
                        touchTransform.setDestination(
                            spriteTransform.destinationX,
                            spriteTransform.destinationY,
                            spriteTransform.destinationRadiusRaw,
                            spriteTransform.destinationRotationRaw
                        )

                        val result = event.root.computeDiff()
                        key.track(result)

                        // Handle translation, scale and rotation
                        touchTransform.translateDestination(result.xDiff, result.yDiff)
                        touchTransform.setDestinationRadius(
                            touchTransform.destinationRadiusRaw * result.scale
                        )
                        // Snapping is forced when more than one pointer is down or a rotate
                        // gesture is active.
                        touchTransform.setDestinationRotation(
                            snapHelper.snapRotation(
                                touchTransform.destinationRotationRaw + result.angleDiff,
                                result.distance,
                                event.pointerCount() > 1 || isRotating
                            )
                        )

                        // Snap position
                        touchTransform.setDestinationPosition(
                            snapHelper.snapX(
                                touchTransform.destinationX,
                                cropRect, spriteRect
                            ),
                            snapHelper.snapY(
                                touchTransform.destinationY,
                                cropRect, spriteRect
                            )
                        )

                        // Limit position to crop rectangle
                        touchTransform.setDestinationPosition(
                            ClampUtils.clamp(
                                touchTransform.destinationX,
                                cropRect.left, cropRect.right
                            ),
                            ClampUtils.clamp(
                                touchTransform.destinationY,
                                cropRect.top, cropRect.bottom
                            )
                        )

                        // Save sprite transformation in settings
                        layerSettings.placeSticker(
                            touchTransform.relativeSourceX,
                            touchTransform.relativeSourceY,
                            touchTransform.sourceRotationRaw,
                            touchTransform.relativeSourceRadius
                        )

                        // Shifts the baseline by the snap offset, since every later move starts
                        // from spriteTransform.
                        if (snapHelper.hasOffset()) {
                            spriteTransform.translateDestination(
                                snapHelper.offsetX,
                                snapHelper.offsetY
                            )
                        }
                    }
                }
            }
        }

        render()
    }

    /**
     * Discards the old texture state: drawing waits for a new render, and the reset flags let the
     * next request render at any size.
     */
    override fun onRebound() {
        super.onRebound()
        textureReady = false
        renderInProgress = false
        lastRenderSize = -1L
        render()
    }

    /**
     * Content changes (color, config, seed, text, invert) re-render the texture with a new layout,
     * while placement and display changes only redraw. refresh() runs with sync true here, so it
     * renders on the calling thread.
     */
    override fun onStateChangeEvent(event: String) {
        // React on state changes
        when (event) {
            "ObviLixLayerSettings.COLOR", "ObviLixLayerSettings.CONFIG",
            "ObviLixLayerSettings.SEED", "ObviLixLayerSettings.TEXT",
            "ObviLixLayerSettings.INVERT" -> refresh()
            "ObviLixLayerSettings.STATE_REVERTED" -> {
                refresh()
                render()
            }
            "ObviLixLayerSettings.SpriteLayer.POSITION", "ObviLixLayerSettings.PADDING",
            "ObviLixLayerSettings.SpriteLayer.COLOR_FILTER", "ObviLixLayerSettings.EDIT_MODE",
            "ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID" -> {
                render()
            }
        }
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    override fun setImageRect(rect: Rect) {
        imageBounds.set(rect)
        // Integer arithmetic happens before toFloat: 1000×500 gives 4, and 1000×300 gives 6 rather
        // than 6.67.
        aspectRatio = ((max(imageBounds.width(), imageBounds.height()) * 2) /
                min(imageBounds.width(), imageBounds.height())).toFloat()
        applyScreenSize()
    }

    /**
     * Renders the texture from a snapshot of the text and config. requestTextureRender either runs
     * it directly or starts it, and onRenderFinished releases renderInProgress afterwards.
     */
    private inner class RenderTask : ThreadUtils.BackgroundTask(logTag) {
        private lateinit var text: String
        private lateinit var obviLix: ObviLix
        private val renderLock = ReentrantLock()
        private var layoutNeeded = false

        /**
         * Turns the target pixel count into texture dimensions that keep the layout's
         * width-to-height ratio, capped at 2048 per side.
         */
        private fun renderBitmap() {
            // Target pixel count of the texture
            val targetArea = Math.rint(
                (renderedSize * pixelDensity).toDouble()
            ).toFloat()

            if (layoutNeeded ||
                !textRenderer.hasLayout()) {
                // Lay out the text design again
                textRenderer.generateLayout(obviLix, text,
                    layerSettings.seed)
                layoutNeeded = false
            }

            val aspectRatio = textRenderer.getScale()
            // With an area of 40000 and a ratio of 4, width is sqrt(160000) = 400 and height is
            // 100.
            var width =
                sqrt(targetArea.toDouble() * aspectRatio).roundToInt().coerceAtLeast(1)
            var height =
                (width / aspectRatio).roundToInt()

            // The caps keep the ratio: with a ratio of 4, a width of 3000 becomes 2048×512.
            if (width > 2048) {
                width = 2048
                height = (width / aspectRatio).roundToInt()
            }
            if (height > 2048) {
                height = 2048
                width = (height * aspectRatio).roundToInt()
            }
            // A very wide ratio can round the height to 0, which skips the render and flags the
            // layer incomplete.
            if (width < 1 || height < 1) {
                flagAsIncomplete()
                return
            }

            // Resize the texture to the target size
            val texture = glTexture
            texture.setSize(width, height)

            // Draw the text design into the texture canvas
            val canvas = texture.lockCanvas()
            if (canvas != null) {
                try {
                    // CLEAR mode wipes every pixel to transparent first. setSourceSize runs before
                    // drawing so the layer scale matches these dimensions.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    setSourceSize(width, height)
                    textRenderer.draw(
                        canvas,
                        width.toFloat(),
                        layerSettings.color,
                        layerSettings.isInverted
                    )
                } finally {
                    texture.unlockCanvas()
                }
            } else {
                flagAsIncomplete()
            }
            textureReady = true
        }

        fun onRenderFinished() {
            renderInProgress = false
            render()
        }

        /**
         * Synchronized and locked so that two runs never overlap. spriteRenderNeeded is moved into
         * layoutNeeded and cleared, so a refresh during rendering stays set for the next run.
         */
        @Synchronized
        override fun run() {
            renderLock.lock()
            try {
                layoutNeeded = spriteRenderNeeded
                spriteRenderNeeded = false
                text = layerSettings.text
                obviLix = layerSettings.stickerConfig
                renderBitmap()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                onRenderFinished()
            }
            renderLock.unlock()
        }
    }

}
