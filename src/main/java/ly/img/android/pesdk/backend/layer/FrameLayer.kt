package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import asset.FrameAsset
import app.frame.border.ChunkRenderer
import app.geometry.MultiRect
import app.geometry.PoolKey
import app.geometry.RectUtils
import gltexture.GLTexture
import gltexture.Texture
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.layer.base.GlLayerBase.SetupInit
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ColorMatrixFactory
import ly.img.android.pesdk.utils.ImageUtils
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.ThreadUtils
import programs.GlProgramFrameOpacity
import render.RenderRequest
import kotlin.math.roundToInt

/**
 * This Layer is made to show a frame as overlay over the image
 *
 * @param stateHandler StateHandler to use
 * @param settings FrameSettings use for this layer
 */
open class FrameLayer(stateHandler: StateHandler, settings: FrameSettings) : GlLayer(stateHandler) {

    /**
     * This is a simple helper to receive transform settings
     */
    private val transformSettings by lazy {
        this.stateHandler.getStateModel(TransformSettings::class.java) as TransformSettings
    }

    /**
     * The image rectangle where the image is place in the preview surface
     */
    private val imageRect = RectF()

    /**
     * The frame config that is currently shown
     */
    private var frameSource: FrameAsset = settings.frameConfig

    /**
     * This is a simple helper to receive frame settings
     */
    private var settings: FrameSettings = settings

    /**
     * Internal helper [MultiRect] to only allocate this rect once.
     */
    private val permanentRect = MultiRect.obtainPermanent()

    /**
     * Paint used to dim the area outside of the crop rect
     */
    private val paint = Paint()

    /**
     * The Rect used to render the frame texture on
     */
    private val frameRect by SetupInit { GlRect() }

    /**
     * The Texture that holds the rendered frame.
     */
    private val frameTexture by SetupInit { Texture.LINEAR() }

    /**
     * The Program that is used the draw the frame Texture with its opacity
     */
    private val frameDrawProgram by SetupInit { GlProgramFrameOpacity() }

    /**
     * All instances of the same class count as equal, so a layer list holds at most one frame
     * layer of each class.
     */
    override fun equals(other: Any?): Boolean =
            other != null && javaClass == other.javaClass

    override fun glSetup(): Boolean {
        setupFrame()
        return true
    }

    override fun hashCode(): Int = javaClass.hashCode()

    override fun isRelativeToCrop(): Boolean = true

    override fun onActivated() {
        super.onActivated()
        showState.fitToSettings(true)
    }

    override fun onDeactivated() {
        super.onDeactivated()
        showState.fitToSettings(true)
    }

    override fun onDrawLayer(requested: RenderRequest) {
        val frameConfig = frameSource
        if (!frameConfig.isEmpty) {
            val frameRect: MultiRect
            if (requested.isPreview) {
                // A full render places the frame on the crop rect of the requested image size,
                // drawing the texture already uploaded by the background task; a partial render
                // re-rasterizes the frame for just this region on the calling thread.
                frameRect = transformSettings.computeCropRect(requested.transformation)
            } else {
                createFrame(frameConfig, requested)
                frameRect = MultiRect.obtainCopy(requested.region)
            }

            val region = requested.region

            frameDrawProgram.use(frameTexture.isExternalTexture())

            this.frameRect.setShape(frameRect, region = region)
            this.frameRect.enable(frameDrawProgram)
            frameDrawProgram.setUniformImage(frameTexture)
            val colorMatrix = ColorMatrixFactory.opacity(settings.frameOpacity)
            frameDrawProgram.setUniformColorMatrix(colorMatrix)
            this.frameRect.draw()
            this.frameRect.disable()

            // The rect comes from computeCropRect or obtainCopy, so it is handed back to the pool
            // once drawn.
            frameRect.recycle()
        }
    }

    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)

        if (isEnabled) {
            // While dragging the outside is drawn at 0xCC alpha so the image shows faintly;
            // otherwise it is fully covered.
            paint.color = if (isDragging) dimColor else opaqueColor
            paint.style = Paint.Style.FILL

            val w = canvas.width.toFloat()
            val h = canvas.height.toFloat()

            val cropRect = showState.computeCropRect()
            // Four bands cover everything outside the crop rect: full-width top and bottom strips
            // and the left and right parts between them, so no pixel is painted twice.
            canvas.drawRect(0f, 0f, w, cropRect.getTop(), paint)
            canvas.drawRect(0f, cropRect.getTop(), cropRect.getLeft(), cropRect.getBottom(), paint)
            canvas.drawRect(cropRect.getRight(), cropRect.getTop(), w, cropRect.getBottom(), paint)
            canvas.drawRect(0f, cropRect.getBottom(), w, h, paint)

            cropRect.recycle()
        }

    }

    private var isDragging = false
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var startAngle = 0f

    override fun onMotionEvent(event: PooledTouchEvent) {
        super.onMotionEvent(event)

        if (isEnabled) {
            val cropRect = transformSettings.getCropRect()
            if (event.isActionUp) {
                isDragging = false
                // On release the preview is fitted back to the crop rect.
                showState.fitCropRect(cropRect, false)
            } else if (event.isCommitted) {
                // The crop centre, rotation and rect are stored at gesture start so every move is
                // applied to the original state rather than compounding on the last move.
                touchStartX = cropRect.centerX()
                touchStartY = cropRect.centerY()
                startAngle = transformSettings.getRotation()

                permanentRect.setFrom(cropRect)
                isDragging = true

            } else if (isDragging) {
                val diff = event.computeDiff()

                cropRect.setFrom(permanentRect)
                // Zooming in on the gesture shrinks the crop rect: a scale of 2 halves its size.
                cropRect.scale(1f / diff.scale)
                cropRect.scaleAroundCenter(touchStartX - diff.currentX,
                        touchStartY - diff.currentY)
                transformSettings.setCropRectInImage(cropRect)
                // Rotation follows the angle change of the two-finger gesture relative to the
                // start angle.
                transformSettings.setRotation(startAngle + diff.angleDiff)

                diff.recycle()

                showState.fitToSettings(false)
            }

            cropRect.recycle()
        }

    }

    @SuppressLint("WrongThread")
    @Synchronized
    protected fun setupFrame() {
        val frameConfig = settings.frameConfig

        if (!frameConfig.isEmpty) {
            // A non-empty frame is rasterized off the GL thread; an empty one uploads a
            // placeholder bitmap at once so the previous frame stops showing.
            frameLoadThread.start()
        } else {
            frameSource = frameConfig

            frameTexture.setBitmap(ImageUtils.NOTHING_BITMAP)
            render()
        }
    }

    /**
     * This Sets the rect witch is used to show the image.
     *
     * @param rect the rect used for the overlays.
     */
    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        if (isSetupDone()) {
            // Before setup the texture does not exist yet, so the frame is only rebuilt once
            // glSetup has run.
            setupFrame()
        }
        render()
    }


    /**
     * This task renders the current frame config into the frame texture.
     */
    private val frameLoadThread = object : ThreadUtils.BackgroundTask("FrameLoad") {
        @Synchronized
        override fun run() {
            val frameConfig = settings.frameConfig
            // frameSource is updated just before the texture is rebuilt, so onDrawLayer uses the
            // config that matches the new upload.
            frameSource = frameConfig
            createFrame(frameConfig)

            render()
        }
    }

    /**
     * Draws the frame into a bitmap and uploads it to the frame texture
     */
    @Synchronized
    private fun createFrame(frameConfig: FrameAsset, requested: RenderRequest? = null) {
        val key = PoolKey.POOL.obtain()

        if (!frameConfig.isEmpty) {

            // Without a request the frame fits the preview crop rect; with one it uses the crop
            // rect in image coordinates.
            val frameDestination =
                    if (requested == null) key.track(showState.computeCropRect())
                    else key.track(transformSettings.getCropRect())

            val region: RectF = requested?.region ?: frameDestination

            // Each side is capped at half the maximum texture size, so a 10000 px wide region with
            // a 8192 limit gives a 4096 px wide bitmap.
            val textureFrameWidth = region.width().roundToInt().coerceAtMost(GLTexture.limits.maxSize / 2)
            val textureFrameHeight = region.height().roundToInt().coerceAtMost(GLTexture.limits.maxSize / 2)

            val bitmapToDraw = Bitmap.createBitmap(
                    textureFrameWidth,
                    textureFrameHeight,
                    Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmapToDraw)
            // When the cap shrank the bitmap, the ratio is below 1 and the canvas is scaled down,
            // so the whole region fits into the bitmap.
            canvas.scale(
                    bitmapToDraw.width / region.width(),
                    bitmapToDraw.height / region.height()
            )
            // A new ARGB_8888 bitmap starts out transparent; the clear keeps the area outside the
            // frame border at zero alpha so only the border shows.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR)
            val outRect = frameDestination.roundOut
            ChunkRenderer.drawChunk(
                    frameConfig,
                    canvas,
                    outRect,
                    region,
                    settings.frameScale)
            RectUtils.recycle(outRect)

            frameTexture.setBitmap(bitmapToDraw)
        }
        // Every rect tracked by the key goes back to the pool here, on both branches.
        key.recycle()
    }

    companion object {
        private val dimColor = 0xCC000000.toInt()
        private val opaqueColor = 0xFF000000.toInt()
    }
}
