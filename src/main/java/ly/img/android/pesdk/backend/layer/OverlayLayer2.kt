/*
 * Draws a fixed 512x512 bitmap as a textured quad centered in the crop rect of each render
 * request. glSetup creates the scissor, drawable, texture and program, and uploads the bitmap
 * once. onDrawLayer then clips to the crop rect, computes the quad corners, converts them for the
 * request region and draws a four-vertex triangle strip. Touch events are ignored, and
 * setImageRect only records the bounds.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import app.geometry.MultiRect
import app.geometry.Transformation
import glprogram.GlProgramShapeDraw
import gltexture.Texture
import license.AppContext as AppContext2
import ly.img.android.opengl.canvas.GLCanvas
import ly.img.android.opengl.canvas.GlDrawable
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PooledTouchEvent
import render.RenderRequest

@SuppressLint("ViewConstructor")
class OverlayLayer2(stateHandler: StateHandler) : GlLayer(stateHandler) {
    private lateinit var layerShape: GlDrawable
    private lateinit var scissor: GlClearScissor
    private lateinit var texture: Texture
    private lateinit var programLayerDraw: GlProgramShapeDraw

    /**
     * Renders into a new 512x512 ARGB bitmap over the matching rect and uploads the result;
     * texture must exist first, which glSetup ensures by creating it just before the call.
     */
    private fun uploadBitmap() {
        val rect = MultiRect.obtainFromInts(0, 0, 512, 512)

        val bitmap = AppContext2.renderBitmap(
                Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888),
                rect, 0f, 0f)

        rect.recycle()

        texture.setBitmap(bitmap)
    }

    /**
     * Texture coordinates for the four strip corners, covering the full 0..1 range of the texture.
     */
    private val unitVertices: FloatArray = floatArrayOf(0f, 0f, .0f, 1f, 1f, 0f, 1f, 1f)
    /**
     * Scratch buffers reused every frame; mappedVertices gets the quad corners and
     * transformedVertices a copy of them.
     */
    private val transformedVertices: FloatArray = FloatArray(8)
    private val mappedVertices: FloatArray = FloatArray(8)

    override fun doRespondOnClick(event: PooledTouchEvent) = false

    /**
     * Passes the 512x512 source size and the context size to MultiRect.fitIntoAligned, then moves
     * the result's center onto the context rect's center.
     */
    fun centeredRect(contextRect: RectF): MultiRect {
        return MultiRect.fitIntoAligned(
                MultiRect.obtain(),
                512.toDouble(), 512.toDouble(),
                contextRect.width().toDouble(), contextRect.height().toDouble(),
                false)
                .setCenter(contextRect.centerX(), contextRect.centerY())
    }

    /**
     * Returns true on its only path; the texture is created before uploadBitmap because the upload
     * writes into it.
     */
    override fun glSetup(): Boolean {
        scissor = GlClearScissor()
        layerShape = GlDrawable(GLCanvas.DEFAULT_VERTICES, false)
        texture = Texture().also {
            it.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
        uploadBitmap()

        programLayerDraw = GlProgramShapeDraw()
        return true
    }

    override fun isRelativeToCrop() = false

    /**
     * Clips to the crop rect, centers the quad in it and draws the uploaded texture.
     */
    override fun onDrawLayer(requested: RenderRequest) {
        val dstRect = transformSettings.computeCropRect(requested.transformation)

        scissor.setClipRect(dstRect, requested.region).activate()

        val renderRect = centeredRect(dstRect)

        // Calc quad
        renderRect.getPoints(mappedVertices)
        renderRect.recycle()

        dstRect.recycle()

        // The quad is mapped with a freshly obtained transformation
        val pointTransformation = Transformation.obtain()
        requested.transformation
        pointTransformation.mapPoints(mappedVertices)
        pointTransformation.recycle()

        // The copy keeps the same points for two different conversions: mapVertices for
        // mappedVertices, setVertexRect for transformedVertices; both go to the drawable with
        // unitVertices.
        System.arraycopy(mappedVertices, 0, transformedVertices, 0, 8)
        GLCanvas.mapVertices(mappedVertices, requested.region)
        GLCanvas.setVertexRect(transformedVertices, requested.region)

        layerShape.setVertices(transformedVertices, unitVertices, mappedVertices)

        layerShape.useProgram(programLayerDraw)
        programLayerDraw.setTexture(texture)

        // Draw shape
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        // The drawable is released right after the draw, so its program is not left bound for
        // later layers.
        layerShape.release()

        scissor.deactivate()
    }

    override fun onMotionEvent(event: PooledTouchEvent) {

    }

    private val boundsRect = Rect()
    private val boundsRectF = RectF()
    /**
     * Looked up once at construction; onDrawLayer reads the crop rect from it on every frame.
     */
    private var transformSettings: TransformSettings = stateHandler.getStateModel(TransformSettings::class.java)

    init {
        willDrawUi = false
    }

    override fun render() {
        super.render()
    }

    /**
     * Stores the bounds in int and float form only; no render is requested.
     */
    override fun setImageRect(rect: Rect) {
        boundsRect.set(rect)
        boundsRectF.set(rect)
    }
}
