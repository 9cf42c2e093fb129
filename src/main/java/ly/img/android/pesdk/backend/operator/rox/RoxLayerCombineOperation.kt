/*
 * Combines the source image and every editor layer into one of two framebuffer textures that take
 * turns as the draw target. doOperation maps the requested region back through the inverted crop
 * matrix and fetches that part of the source. It draws the source with the crop transform into the
 * current buffer. It then draws each layer from LayerListSettings under a read lock, with
 * premultiplied-alpha blending, and adds the watermark last when it is enabled. Layers that need a
 * background trigger a buffer swap through nextBufferTexture, and a thrown exception flags the
 * result as incomplete.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.geometry.MultiRect
import app.geometry.PoolKey
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GLCanvas
import glprogram.GlProgramShapeDraw
import gltexture.GLTexture
import gltexture.GlFrameBufferTexture
import gltexture.Texture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.OverlayLayer2 as WatermarkGlLayer
import ly.img.android.pesdk.backend.layer.base.GlBackgroundLayer
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.layer.base.LayerBehavior
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import render.MutableRequest
import render.RenderRequest
import res.R

class RoxLayerCombineOperation : RoxGlOperation() {

    private val showStateLazy = lazy { stateHandler.getState(EditorShowState::class.java) }
    /**
     * Index into bufferTexture of the buffer being drawn into; nextBufferTexture flips it between
     * 0 and 1.
     */
    private var currentBufferIndex = 0

    private val showState get() = showStateLazy.value
    private val estimatedMemoryFactor = 1.0f

    init {
        canCache = false
    }

    private val layerListSettingsLazy = lazy {
        stateHandler.getState(LayerListSettings::class.java)
    }
    private val transformSettingsLazy = lazy {
        stateHandler.getState(TransformSettings::class.java)
    }

    private val layerListSettings by layerListSettingsLazy
    private val transformSettings by transformSettingsLazy

    private val hasWatermark by SetupInit {
        layerListSettings.watermarkConfig().isWatermarkEnabled()
    }

    private val watermarkLayer by SetupInit {
        WatermarkGlLayer(stateHandler)
    }

    private val bufferTexture by SetupInit {
        // Two buffers let a background layer read what has been drawn so far from one while it
        // draws into the other.
        List(2) { GlFrameBufferTexture().apply { setParameters(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE) } }
    }

    /**
     * Example: with the index at 0, buffer 0 is unbound and returned as outTex, and the index
     * moves to 1. Buffer 1 gets buffer 0 as its source texture and is bound, so drawing carries on
     * into buffer 1.
     */
    private fun nextBufferTexture(): GlFrameBufferTexture {
        val outTex = bufferTexture[currentBufferIndex]
        currentBufferIndex = (currentBufferIndex + 1) % bufferTexture.size

        val playTexture = bufferTexture[currentBufferIndex]
        outTex.unbind()
        playTexture.setSourceTexture(outTex)
        playTexture.bind()

        return outTex
    }

    private fun obtainLayerTexture(layer: GlBackgroundLayer): GlFrameBufferTexture? {

        // Only layers that need a background cause a swap; any other layer gets null and draws
        // straight into the bound buffer.
        val layerBackgroundTexture: GlFrameBufferTexture? = if (layer.isBackgroundNeeded()) {
            nextBufferTexture()
        } else {
            null
        }
        return layerBackgroundTexture

    }

    private fun drawLayer(
        layer: LayerBehavior,
        layerRequest: MutableRequest,
        isStaticLayerDisable: Boolean
    ): Boolean {

        // A layer is skipped only when it is relative to the crop and static layers are disabled;
        // every other layer draws.
        if (!layer.isRelativeToCrop || !isStaticLayerDisable) {
            when (layer) {
                is GlLayer -> layer.glDrawLayer(layerRequest)
                is GlBackgroundLayer -> layer.drawWithBackground(layerRequest, obtainLayerTexture(layer))
            }
        }
        // The result is always true here, so drawOK in doOperation can only become false through
        // the catch block.
        return true
    }

    override fun doOperation(requested: RenderRequest): GLTexture {
        val cropRequested = requested.isPreview
        val useCrop = cropRequested && !showState.hasCanvasMode(16)
        val cropMatrix = transformSettings.cropMatrix
        val isStaticLayerDisable =
            cropRequested && showState.hasCanvasMode(32)
        val isLayerTransforming =
            cropRequested && showState.isLayerTransforming
        val poolRegistry = PoolKey.obtain()

        // The inverted crop matrix maps rectangles from output space back into source-image space.
        val cropMatrixInverted = cropMatrix.invertedWithKey(poolRegistry)
        val sourceMultiRect: MultiRect
        val cropStartMultiRect: MultiRect

        // With the crop in use, the source area is the crop rectangle mapped back by the inverse;
        // without it, the permanent crop rect serves as both rectangles.
        if (useCrop) {
            val cropStartMultiRectTmp = MultiRect.obtainKeyed(poolRegistry)
            cropStartMultiRect = transformSettings.computeMultiRect(cropStartMultiRectTmp)

            sourceMultiRect = MultiRect.obtainKeyedCopy(poolRegistry, cropStartMultiRect)
                .transform(cropMatrixInverted)
        } else {
            sourceMultiRect = showState.getPermanentCropRect()
            cropStartMultiRect = showState.getPermanentCropRect()
        }


        val resultMultiRect = MultiRect.obtainKeyedCopy(poolRegistry, requested.region)

        // The requested region is brought into source space and clipped to the source area, so no
        // more of the source is requested than can be shown.
        resultMultiRect.transform(cropMatrixInverted)
        resultMultiRect.intersect(sourceMultiRect)

        // Rounding outward to whole pixels keeps partly covered edge pixels in the request.
        resultMultiRect.roundOutInPlace()

        val layerRequest = MutableRequest.obtain(requested)
        layerRequest.region = resultMultiRect

        val sourceTexture = requestSourceAsTexture(layerRequest)
        layerRequest.recycle()

        // The clip rect is set once, before both the stage draw and the image draw that activate
        // it.
        if (useCrop) glScissor.setClipRect(
            cropStartMultiRect,
            requested.region
        )
        if (isLayerTransforming) {
            // STAGE draw
            if (useCrop) glScissor.activate()

            // The stage quad's texture coordinates run from 0 to 6, and the texture uses
            // GL_REPEAT, so the transparent pattern tiles six times along each axis.
            stageShape.attach(shapeDrawProgram)
            shapeDrawProgram.setTexture(transparentIdentityTexture)

            stageShape.beginDraw()
            stageShape.endDraw()

            if (useCrop) glScissor.deactivate()
        }

        // DRAW UNTRANSFORMED IMAGE TO FBO
        with(bufferTexture[currentBufferIndex]) {
            // The current buffer is sized to the request and bound, so the source image and all
            // layers below land in it.
            setSize(requested.width, requested.height)
            bind(true)
        }
        if (useCrop) glScissor.activate()

        imageShape.drawTransformed(
            resultMultiRect,
            cropMatrix,
            requested.region
        )
        imageShape.attach(shapeDrawProgram)
        shapeDrawProgram.setTexture(sourceTexture)

        imageShape.beginDraw()
        imageShape.endDraw()

        if (useCrop) glScissor.deactivate()

        // Recycle used objects
        poolRegistry.recycle()


        GLES20.glEnable(GLES20.GL_BLEND)
        // Premultiplied-alpha blending: the layer colour is added to the destination scaled by one
        // minus the layer's alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        var drawOK = true

        layerListSettings.lockForRead {

            try {

                MutableRequest.obtain(requested).also { requestCopy ->
                    requestCopy.setTransform(cropMatrix)
                    for (i in 0 until layerSettingsList.size) {
                        // After a failure the remaining layers are not drawn, but the blend
                        // function is still reset on each pass.
                        if (drawOK) {
                            val layerBehavior = layerSettingsList[i].layer
                            drawOK = drawLayer(layerBehavior, requestCopy, isStaticLayerDisable)
                        }
                        // Reset after each layer in case the layer's drawing changed the blend
                        // function.
                        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                    }
                    // The watermark draws after the loop, so it sits above every layer.
                    if (hasWatermark) {
                        drawLayer(watermarkLayer, requestCopy, isStaticLayerDisable)
                        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                    }
                    requestCopy.recycle()
                }

            } catch (e: Exception) {
                drawOK = false
            }

        }

        cropMatrix.recycle()
        if (!drawOK)
            flagAsIncomplete()

        // After any swaps, the buffer at currentBufferIndex holds the final drawing; it is unbound
        // before being returned.
        return bufferTexture[currentBufferIndex].also {
            it.unbind()
        }
    }

    /** Runs [block] on the layer list while it is locked for reading. */
    private inline fun LayerListSettings.lockForRead(block: LayerListSettings.() -> Unit) {
        // The read lock is released in finally, even when the block throws.
        lockForRead()
        try {
            block()
        } finally {
            unlockRead()
        }
    }

    private val LayerListSettings.layerSettingsList get() = layerList

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override val estimatedMemoryConsumptionFactor: Float
        get() = estimatedMemoryFactor

    private val shapeDrawProgram by SetupInit({ GlProgramShapeDraw() })
    private val glScissor by SetupInit({ GlClearScissor() })
    private val imageShape by SetupInit({ GlRect(GLCanvas.DEFAULT_VERTICES, false) })
    private val stageShape by SetupInit(
        {
            // The vertex positions span the whole clip space from -1 to 1, so the stage quad
            // covers the full target.
            GlRect(
                floatArrayOf(
                    -1f,
                    1f,
                    -1f,
                    -1f,
                    1f,
                    1f,
                    1f,
                    -1f
                ),
                floatArrayOf(
                    0f, 0f,
                    0f, 6f,
                    6f, 0f,
                    6f, 6f
                ),
                true
            )
        }
    )

    /**
     * Linear filtering and repeat wrapping let this bitmap tile smoothly across the stage quad.
     */
    private val transparentIdentityTexture: Texture by SetupInit({
        Texture().also {
            it.setParameters(GLES20.GL_LINEAR, GLES20.GL_REPEAT)
            it.setBitmap(
                ImageSource.create(R.drawable.imgly_transparent_identity).bitmap!!
            )
        }
    })
}
