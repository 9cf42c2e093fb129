/*
 * Draws a watermark image over the texture produced by the preceding operation in the chain.
 * doOperation first obtains the source texture; when WatermarkSettings holds an image, it computes
 * the crop rectangle and runs WatermarkRenderer, through start() for async requests or run() on
 * the calling thread otherwise, whenever a redraw is pending or the visible size moved by at least
 * sizeChangeThreshold. The renderer scales the image to the watermark box and hands the bitmap to
 * watermarkTexture; once watermarkReady is set, later passes place the box with
 * calculateWatermarkRect and draw it into frameBufferTexture over the source. The rendering,
 * redrawPending and watermarkReady flags, lastWidth/lastHeight and sourceSize are shared by both
 * paths, and glSetup clears most of them.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.RectF
import android.opengl.GLES20
import edges.Edge
import app.geometry.MultiRect
import app.geometry.PoolKey
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.utils.ThreadUtils
import glprogram.GlProgramShapeDraw
import render.MutableRequest
import render.RenderRequest
import size.ImageSize
import gltexture.GLTexture
import gltexture.GlFrameBufferTexture
import gltexture.Texture
import ly.img.android.opengl.egl.GlThread
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * This class represents the OpenGl Operation for a Watermark.
 */
open class RoxWatermarkOperation : RoxGlOperation() {

    private val shapeDrawProgram by SetupInit(::GlProgramShapeDraw)
    private val watermarkTexture by SetupInit(Texture.Factory::LINEAR)
    private val watermarkRect by SetupInit(::GlRect)
    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }

    /**
     * Lazy because the state handler is only bound after the operation is constructed.
     */
    private val watermarkSettings: WatermarkSettings by lazy { stateHandler.getStateByKey<WatermarkSettings>() }
    private val transformSettings: TransformSettings by lazy { stateHandler.getStateByKey<TransformSettings>() }

    /**
     * Set only after a bitmap was handed to the texture; until then doOperation flags the result
     * incomplete and returns the source unchanged.
     */
    private var watermarkReady: Boolean = false
    /**
     * Keeps a second renderer run from starting while one is still in progress; every run clears
     * it at its end, including the early return when no image is set.
     */
    private var rendering: Boolean = false

    /**
     * -1 means no size was recorded yet, which makes isSizeChanged true; these values also size
     * the bitmap inside the renderer.
     */
    private var lastWidth: Float = -1f
    private var lastHeight: Float = -1f
    /**
     * Filled by the first renderer run from the image, then reused; reset and glSetup clear it so
     * the next run reads the image size again.
     */
    private var sourceSize: ImageSize? = null

    private var redrawPending: Boolean = false

    /**
     * With lastWidth 1000 and the threshold 128, a new width of 1100 differs by 100 and counts as
     * unchanged, while 1128 triggers a new bitmap.
     */
    private fun isSizeChanged(visibleRegion: MultiRect): Boolean {
        return lastWidth == -1f
                || lastHeight == -1f
                || abs(visibleRegion.width - lastWidth) >= sizeChangeThreshold
                || abs(visibleRegion.height - lastHeight) >= sizeChangeThreshold
    }

    /**
     * The watermark is fitted into a square whose side is size times the shorter visible
     * side; inset is measured the same way. With a 1000x600 region, size 0.2 and inset 0.05, the
     * box is 120x120 and sits 30 units in from the chosen corner.
     */
    private fun calculateWatermarkRect(visibleRegion: MultiRect): MultiRect {
        val minSize = min(visibleRegion.width, visibleRegion.height)

        val inset = watermarkSettings.inset * minSize
        val size = watermarkSettings.size.toDouble() * minSize

        // Until the renderer has stored the image size, the texture's own dimensions stand in for
        // the aspect ratio.
        val watermarkRect = MultiRect.fitInto(
            sourceSize?.width?.toDouble() ?: watermarkTexture.width.toDouble(),
            sourceSize?.height?.toDouble() ?: watermarkTexture.height.toDouble(),
            size, size
        )

        val corner: Edge?
        val x: Float
        val y: Float

        when (watermarkSettings.alignment) {
            // No corner is passed here, the region's center is the anchor and inset is not
            // applied.
            WatermarkSettings.Alignment.CENTER -> {
                corner = null
                x = visibleRegion.centerX()
                y = visibleRegion.centerY()
            }
            WatermarkSettings.Alignment.TOP_LEFT -> {
                corner = Edge.TOP_LEFT
                x = visibleRegion.getLeft() + inset
                y = visibleRegion.getTop() + inset
            }
            WatermarkSettings.Alignment.TOP_RIGHT -> {
                corner = Edge.TOP_RIGHT
                // Right and bottom anchors subtract the inset, so the box always moves inward from
                // the chosen edges.
                x = visibleRegion.getRight() - inset
                y = visibleRegion.getTop() + inset
            }
            WatermarkSettings.Alignment.BOTTOM_LEFT -> {
                corner = Edge.BOTTOM_LEFT
                x = visibleRegion.getLeft() + inset
                y = visibleRegion.getBottom() - inset
            }
            WatermarkSettings.Alignment.BOTTOM_RIGHT -> {
                corner = Edge.BOTTOM_RIGHT
                x = visibleRegion.getRight() - inset
                y = visibleRegion.getBottom() - inset
            }
        }

        watermarkRect.setEdgeOffset(corner, x, y)
        return watermarkRect
    }

    /**
     * Forces a new bitmap on the next pass even when the size is unchanged, whereas refresh only
     * asks for a new pass that reuses the current bitmap.
     */
    fun markDirty() {
        redrawPending = true
        flagAsDirty()
    }

    /**
     * Also forgets the cached image size and hides the watermark until the next bitmap is ready.
     */
    fun reset() {
        sourceSize = null
        watermarkReady = false
        markDirty()
    }

    fun refresh() {
        flagAsDirty()
    }

    override fun doOperation(requested: RenderRequest): GLTexture {
        val localPool = PoolKey.obtain()
        val localChainRequest = MutableRequest.obtain(requested)

        var result: GLTexture = requestSourceAsTexture(localChainRequest)

        // The request copy is pooled and only needed for fetching the source, so it goes back at
        // once; rectangles tracked in localPool are returned at the end.
        localChainRequest.recycle()

        if (watermarkSettings.image != null) {
            val sourceRect = transformSettings.computeCropRect(requested.sourceRect).also {
                localPool.track(it)
            }

            val visibleWidth = sourceRect.width
            val visibleHeight = sourceRect.height

            // With lastWidth still -1 the first pass always starts a render; while rendering is
            // true, later passes skip this block even if the size changed.
            if (!rendering && (redrawPending || isSizeChanged(sourceRect))) {
                rendering = true
                redrawPending = false

                lastWidth = visibleWidth
                lastHeight = visibleHeight

                if (requested.isAsync) {
                    watermarkRenderer.start()
                } else {
                    watermarkRenderer.run()
                }
            }

            // Until the bitmap exists, the source passes through and the incomplete flag marks the
            // frame as not final.
            if (!watermarkReady) {
                flagAsIncomplete()
            } else {
                val visibleRegion = requested.region
                val watermarkBounds = calculateWatermarkRect(sourceRect).also {
                    localPool.track(it)
                }

                // A box outside the requested region is not drawn, and the source texture is
                // returned without using the frame buffer.
                if (RectF.intersects(visibleRegion, watermarkBounds)) {
                    watermarkRect.setShape(watermarkBounds, region = visibleRegion)

                    // The source is attached as the frame buffer's texture, so the watermark is
                    // drawn on top of it and the frame buffer becomes the result.
                    frameBufferTexture.attachTexture(result)
                    frameBufferTexture.use {
                        watermarkRect.render(shapeDrawProgram) {
                            it.setTexture(watermarkTexture)
                        }
                    }
                    result = frameBufferTexture
                }
            }
        }

        localPool.recycle()

        return result
    }

    override val estimatedMemoryConsumptionFactor: Float = 1.5f

    override fun glSetup(): Boolean {
        // Clearing lastWidth and lastHeight makes the first pass after setup render a new bitmap
        // for the new GL context.
        watermarkReady = false
        rendering = false
        lastWidth = -1f
        lastHeight = -1f
        sourceSize = null
        return true
    }

    /**
     * The identity hash makes each operation's task name distinct.
     */
    inner class WatermarkRenderer : ThreadUtils.BackgroundTask("WatermarkRenderer" + System.identityHashCode(this@RoxWatermarkOperation)) {
        override fun run() {

            val image = watermarkSettings.image ?: run {
                rendering = false
                return
            }

            var aspectRatio = sourceSize?.aspectRatio ?: image.let {
                val imageSize = it.size
                sourceSize = imageSize
                imageSize.aspectRatio
            }

            // With lastWidth 1000, lastHeight 600 and size 0.2, size is 120; an aspect ratio of 2
            // gives a 120x60 bitmap, and 0.5 gives 60x120.
            val size = watermarkSettings.size * min(lastWidth, lastHeight)
            var width: Float
            var height: Float

            if (aspectRatio > 1) {
                width = size
                height = size / aspectRatio
            } else {
                width = size * aspectRatio
                height = size
            }

            val bitmap = image.getBitmap(
                width.roundToInt(),
                height.roundToInt(),
                true)

            // A null bitmap leaves watermarkReady as it was, so the watermark stays hidden until a
            // later run succeeds.
            if (bitmap != null) {
                // On the GL thread the bitmap is uploaded directly; other threads queue it for
                // upload later.
                if (Thread.currentThread() is GlThread) {
                    watermarkTexture.setBitmap(bitmap)
                } else {
                    watermarkTexture.queueBitmap(bitmap)
                }
                watermarkReady = true
                // Requests another pass, which then finds watermarkReady and draws the new
                // texture.
                flagAsDirty()
            }

            rendering = false
        }
    }

    /**
     * One task instance is reused for every start or run of the renderer.
     */
    private val watermarkRenderer: ThreadUtils.BackgroundTask = WatermarkRenderer()

    /**
     * The threshold is shared by all instances, so changing it affects every watermark operation.
     */
    companion object {
        // Minimum change of the visible width or height that triggers a new watermark bitmap.
        @JvmField
        var sizeChangeThreshold: Long = 128
    }
}
