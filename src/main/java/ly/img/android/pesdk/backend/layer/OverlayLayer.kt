package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import asset.OverlayAsset
import app.geometry.MultiRect
import app.geometry.PoolKey
import glprograms.GlProgramLayerDraw
import gltexture.GLTexture
import gltexture.Texture
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.layer.base.GlBackgroundLayer
import ly.img.android.pesdk.backend.layer.base.GlLayerBase.SetupInit
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ImageUtils
import ly.img.android.pesdk.utils.PooledTouchEvent
import render.RenderRequest

@SuppressLint("ViewConstructor")
/**
 * This Layer is made to show an overlay image over the image
 *
 * @param stateHandler StateHandler to use
 * @param settings OverlaySettings use for this layer
 */
open class OverlayLayer(stateHandler: StateHandler,
                        private val overlaySettings: OverlaySettings
) : GlBackgroundLayer(stateHandler) {

    /**
     * This is a simple helper to receive transformation of overlay
     */
    private val transformSettings by lazy {
        this.stateHandler.getStateModel(TransformSettings::class.java) as TransformSettings
    }

    /**
     * This is a flag to know if the Overlay is loaded into the texture
     */
    private var overlayReady = false

    /**
     * This clips the Overlay to the crop rect
     */
    private val scissor by SetupInit { GlClearScissor() }

    /**
     * The Rect used to render the overlay texture on
     */
    private val layerRect by SetupInit { GlLayerRect() }

    /**
     * The Texture that holds the overlay image.
     */
    private val overlayTexture by SetupInit { Texture.LINEAR() }

    /**
     * The Program that is used the draw the overlay Texture
     */
    private val programLayerDraw by SetupInit { GlProgramLayerDraw() }

    init {
        willDrawUi = false
    }

    override fun glSetup(): Boolean {
        super.glSetup()
        // A new GL context loses the old texture, so the overlay has to be uploaded again.
        overlayReady = false
        return true
    }

    /**
     * The background pass is needed only while an overlay is chosen.
     */
    override fun isBackgroundNeeded(): Boolean =
            OverlayAsset.NONE != overlaySettings.overlayAsset

    override fun drawContent(requested: RenderRequest,
                             configShader: GLTexture?) {
        val key = PoolKey.POOL.obtain()
        val overlayAsset = overlaySettings.overlayAsset

        if (OverlayAsset.NONE != overlayAsset) {
            val contextRect = key.track(transformSettings.computeCropRect(requested.transformation))

            val size = overlayAsset.overlaySource.size

            var srcRect = key.track(fitRectToTexture(contextRect, size.width, size.height))

            val region = requested.region
            if (!requested.isPreview) {
                loadOverlayBitmap(requested, srcRect)
                // A partial request renders the loaded region directly
                srcRect = region
            } else if (!overlayReady) {
                // A full render reloads the bitmap only after glSetup or resetOverlay cleared
                // overlayReady.
                loadOverlayBitmap(requested, srcRect)
            }

            // Drawing is clipped to the crop rect so the overlay never spills onto image parts
            // that were cropped away.
            scissor.setClipRect(contextRect, region)
            scissor.activate()

            layerRect.updateVertices(srcRect, region = region)
            layerRect.updateTexCoords(srcRect, region = region)
            layerRect.enable(programLayerDraw)
            programLayerDraw.setUniformLayerImage(overlayTexture)
            programLayerDraw.setUniformIntensity(overlaySettings.getIntensity())
            programLayerDraw.setUniformBlendMode(overlaySettings.blendMode)
            programLayerDraw.setUniformMask(configShader)
            layerRect.drawLayer()
            layerRect.disable()

            scissor.deactivate()
            scissor.deactivate()
        }
        key.recycle()
    }

    override fun doRespondOnClick(event: PooledTouchEvent): Boolean {
        return false
    }

    override fun isRelativeToCrop(): Boolean = false

    override fun onDrawUI(canvas: Canvas) {

    }

    override fun onMotionEvent(event: PooledTouchEvent) {

    }

    override fun setImageRect(rect: Rect) {
    }

    protected fun resetOverlay() {
        overlayReady = false
        render()
    }

    protected fun refresh() {
        render()
    }

    private fun loadOverlayBitmap(requested: RenderRequest,
                                  srcRect: MultiRect) {
        val overlayAsset = overlaySettings.overlayAsset

        if (overlayAsset != OverlayAsset.NONE) {
            val imageSource = overlayAsset.overlaySource

            val bitmap: Bitmap
            if (requested.isPreview) {
                // A missing bitmap is replaced by an empty one so the texture always has content
                // and overlayReady can be set.
                bitmap = imageSource.getBitmap(requested.width, requested.height, false) ?: ImageUtils.createEmptyBitmap()
            } else {
                bitmap = imageSource.getBitmap(srcRect, requested.region) ?: ImageUtils.NOTHING_BITMAP
            }
            overlayTexture.setBitmap(bitmap)
            overlayReady = true
            render()
        }
    }

    companion object {

        /**
         * Create a MultiRect that fills the rect ([MultiRect.setLeft], [MultiRect.setTop]) to ([MultiRect.setRight], [MultiRect.setBottom])
         * and keep the texture aspect ratio
         *
         * @param contextRect      The context Rect that defined the limit
         * @param textureWidth  The with of the texture
         * @param textureHeight The height of the texture
         * @return The resulting Rect
         */
        fun fitRectToTexture(contextRect: MultiRect, textureWidth: Int, textureHeight: Int): MultiRect {
            val resultRect = MultiRect.obtainEmpty()
            // The scale is taken on the side where the texture is relatively larger, so the result
            // covers the context rect and its top-left corner stays put. For a 200x100 texture
            // over a 100x100 rect, 2 > 1, so the scale is 100/100 = 1 and the result is 200x100.
            val exactSample = if (textureWidth.toFloat() / textureHeight < contextRect.aspectRatio)
                textureWidth / contextRect.width()
            else
                textureHeight / contextRect.height()

            resultRect.setTop(contextRect.getTop())
            resultRect.setLeft(contextRect.getLeft())
            resultRect.setRight(contextRect.getLeft() + textureWidth / exactSample)
            resultRect.setBottom(contextRect.getTop() + textureHeight / exactSample)

            return resultRect
        }
    }
}
