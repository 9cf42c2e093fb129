/*
 * Renders the brush strokes of the shared painting onto the image as a GL layer, drawing them step
 * by step into offscreen framebuffers. Touch events are mapped into image-relative coordinates and
 * added to the painting, and its listener callbacks then request a render. Each onDrawLayer pass
 * draws pending chunks into chunkBufferTexture under a per-frame pixel budget and merges finished
 * chunks into frameBufferTexture. It then draws both onto the crop area. When the budget runs out,
 * the frame is flagged incomplete and another render follows. glSetup must succeed with a
 * non-empty image rect first, because it creates the textures, buffer context and renderer that
 * drawing uses.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.opengl.GLES20
import android.view.MotionEvent
import android.widget.Toast
import brush.BrushChunk
import brush.Painting
import brush.BrushPathRenderer
import app.geometry.MultiRect
import app.geometry.RectUtils
import app.geometry.Transformation
import glprogram.GlProgramShapeDraw
import gltexture.GLTexture
import gltexture.GlFrameBufferTexture
import gltexture.Texture
import gl.GlUtils
import license.AppContext as AppContext2
import ly.img.android.opengl.canvas.GLCanvas
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.RectContext
import render.RenderRequest
import resources.Messages
import kotlin.math.roundToInt

open class BrushLayer(stateHandler: StateHandler, private val brushSettings: BrushSettings) : GlLayer(stateHandler), Painting.PaintingListener {
    // OPENGL renderer Stuff
    private var glReady: Boolean = false
    /**
     * Set once the brush-unavailable toast has been shown, so the toast appears only once per
     * blocked period; while set, onMotionEvent also stops adding points.
     */
    private var warningShown: Boolean = false
    /**
     * Assigned in setImageRect; touch points are mapped through it, so setImageRect must run
     * before the first motion event reaches this layer.
     */
    private lateinit var relativeImageContext: RectContext
    /**
     * Context for the image rect scaled to buffer size, built in glSetup; chunks are drawn against
     * it so they land in framebuffer pixels, not image pixels.
     */
    private lateinit var relativeBufferContext: RectContext
    private lateinit var shapeDrawProgram: GlProgramShapeDraw
    private lateinit var imageShape: GlRect
    private lateinit var stageShape: GLCanvas
    private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    /**
     * Holds every chunk already merged; it is rebuilt from the first chunk whenever paintingDirty
     * is set.
     */
    private lateinit var frameBufferTexture: GlFrameBufferTexture
    /**
     * Holds the chunk currently being drawn, which may span several frames when the pixel budget
     * runs out.
     */
    private lateinit var chunkBufferTexture: GlFrameBufferTexture
    /**
     * When true, the next onDrawLayer restarts drawing from chunk zero.
     */
    private var paintingDirty = true
    private lateinit var texture: Texture
    private var alignmentPadding: Int = 0

    protected val painting: Painting
        get() = brushSettings.painting

    private lateinit var paintChunkDrawer: BrushPathRenderer
    private var pixelsDrawn: Int = 0
    /**
     * Index of the chunk being drawn; chunks below it are already merged into frameBufferTexture.
     */
    private var paintChunkDrawnIndex: Int = 0
    private var paintChunkCount: Int = 0
    /**
     * A one-element array, so the renderer can write the leftover pixel budget back; it goes
     * negative when a chunk needs more than the budget left.
     */
    private val remainingPixels = intArrayOf(chunkLimit)
    private val isDrawingAllowed: Boolean
        get() = true

    /**
     * The chunk count is read under the list's lock, the same lock taken around every other read
     * of the chunk list in this class.
     */
    init {
        painting.paintChunks.lock()
        paintChunkCount = painting.paintChunks.size() - 1
        painting.paintChunks.unlock()
    }

    override fun onChunkAdded(painting: Painting, newChunk: BrushChunk) {
        render()
    }

    override fun onPaintingUpdated(painting: Painting) {
        render()
    }

    /**
     * A removed chunk may already be merged into the framebuffer, so the whole painting is redrawn
     * on the next frame.
     */
    override fun onChunkRemoved(painting: Painting, removedChunk: BrushChunk) {
        paintingDirty = true
        render()
    }

    override fun onChunkListChanged(painting: Painting) {
        val chunks: Painting.AtomicReferenceArrayList<BrushChunk> = painting.paintChunks
        chunks.lock()

        try {
            val chunkCount = chunks.size()


            // If the list shrank to or below the chunk being drawn, the merged result no longer
            // matches; e.g. a drawn index of 5 and a new size of 3 forces a full redraw.
            if (chunkCount <= paintChunkDrawnIndex) {
                paintingDirty = true
            }
        } finally {
            chunks.unlock()
        }

        render()
    }

    /**
     * Any two instances of exactly the same class compare equal, whatever their settings.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        return javaClass == other.javaClass
    }

    /**
     * Position along the current chunk's path where drawing resumes; zero means the chunk has not
     * been started yet.
     */
    private var drawOffset = 0f
    /**
     * Returns false while the image rect is empty, so setup waits until a real rect has been set.
     */
    override fun glSetup(): Boolean {
        if (imageRect.isEmpty) return false

        paintingDirty = true
        paintChunkDrawnIndex = 0

        glDrawScissor = GlClearScissor()
        glDisplayScissor = GlClearScissor()

        // GL Components
        shapeDrawProgram = GlProgramShapeDraw()
        texture = Texture().also {
            it.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
        // Pixels needed to round the width up to a multiple of 8, widening the render rect below
        // to match the source quad.
        alignmentPadding = imageRect.width().let { (8 - it % 8) % 8 }

        val imageAspectRatio = imageRect.width() / imageRect.height().toFloat()
        var width = imageRect.width()
        var height = imageRect.height()

        // Caps the buffer at the GL texture limit, and at 4096, keeping the aspect ratio; e.g.
        // with a 4096 limit an 8000x4000 image gives a 4096x2048 buffer.
        if (width > GLTexture.limits.maxSize) {
            width = Math.min(GLTexture.limits.maxSize, 4096)
            height = (width / imageAspectRatio).roundToInt()
        }
        if (height > GLTexture.limits.maxSize) {
            height = Math.min(GLTexture.limits.maxSize, 4096)
            width = (height * imageAspectRatio).roundToInt()
        }

        // The buffer rect is the image rect scaled by the same factor and rounded outward, so
        // chunk coordinates fit the smaller buffer.
        val projectedRect = MultiRect.obtainFromRect(imageRect)
        projectedRect.scale(width.toFloat() / imageRect.width())
        val bufferImageRect = projectedRect.roundOut
        projectedRect.recycle()
        relativeBufferContext = RectContext(bufferImageRect)

        frameBufferTexture = GlFrameBufferTexture(width, height)
        frameBufferTexture.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        chunkBufferTexture = GlFrameBufferTexture(width, height)
        chunkBufferTexture.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)

        // Padded width over real width, computed the same way as alignmentPadding; e.g. width 1001
        // pads to 1008, so f is about 1.007.
        val f = (imageRect.width() + (8 - imageRect.width() % 8) % 8) / imageRect.width().toFloat()
        val uvMap = floatArrayOf(
                0f, 1f,
                0f, 0f,
                1f, 1f,
                1f, 0f)
        GLCanvas.applyUvScale(uvMap, 1f, 1f)

        // Sets the companion polyTransform from the quad widened to f and the uv map; onDrawLayer
        // passes it to every fillMeshAlongPath call.
        polyTransform.setPolyTo(
                floatArrayOf(
                        0f, 0f,
                        0f, 1f,
                        f, 0f,
                        f, 1f), uvMap)

        paintChunkDrawer = BrushPathRenderer()
        paintChunkDrawer.setupForGl()

        imageShape = GlRect(false)
        stageShape = GLCanvas(true)
        glReady = true

        return true
    }

    open fun requestRender() {
        render()
    }

    private lateinit var glDrawScissor: GlClearScissor

    private lateinit var glDisplayScissor: GlClearScissor

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    /**
     * Listener registration is paired with detach, so painting changes trigger renders only while
     * the layer is attached.
     */
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)

        painting.addListener(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        painting.removeListener(this)

        super.onDetachedFromUI(stateHandler)
    }

    private val imageRect: Rect = RectUtils.createRect(0, 0, 0, 0)
    /**
     * Rebuilds the touch mapping context and copies the rect; glSetup later reads imageRect to
     * size the buffers.
     */
    override fun setImageRect(rect: Rect) {
        relativeImageContext = RectContext(rect)
        imageRect.set(rect)
        render()
    }

    override fun onMotionEvent(event: PooledTouchEvent) {
        if (!brushSettings.isActiveLayer) return

        // A committed event closes the previous stroke before starting a new one with the current
        // brush parameters.
        if (event.isCommitted) {
            if (!isDrawingAllowed) {
                if (!warningShown) {
                    Toast.makeText(AppContext2.context, Messages.brushUnavailable, Toast.LENGTH_SHORT).show()
                    warningShown = true
                }
                return
            } else {
                warningShown = false
            }

            painting.finishStroke()
            painting.startStroke(brushSettings.brushParameters)
            hasActiveBrush = true
        }

        if (!warningShown && hasActiveBrush) {
            // take the coordinates and transform them to our coordinate space
            val point = event.getCurrentPoint(touchPoint)
            val transformedPoint = relativeImageContext.mapPoints(point)

            painting.addPoints(transformedPoint)

            // On finger up the stroke stops taking points until the next committed event starts
            // another.
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                if (painting.isChunkReady()) {
                    requestRender()
                }
                hasActiveBrush = false
            }

            render()
        }
    }

    private val touchPoint: FloatArray = floatArrayOf(0f, 0f)
    private var hasActiveBrush: Boolean = false

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    /**
     * Holds the chunk list lock for the whole draw, so the list cannot change between the index
     * checks and the chunk reads.
     */
    override fun onDrawLayer(requested: RenderRequest) {
        glDrawScissor.activate()

        var exceeded = false
        val lockPaintChunks = painting.paintChunks.lock()
        try {
            // A dirty painting resets drawOffset and, inside a bind of frameBufferTexture, moves
            // the drawn index back to the first chunk.
            if (paintingDirty) {
                drawOffset = 0f

                frameBufferTexture.bind(true) {
                    paintChunkDrawnIndex = paintChunkDrawnIndex.coerceAtMost(lockPaintChunks.size() - 1)
                    while (paintChunkDrawnIndex > 0) {
                        paintChunkDrawnIndex--
                    }
                    paintChunkDrawnIndex = paintChunkDrawnIndex.coerceAtLeast(0)
                    paintingDirty = false
                }
            }

            // Each frame starts with a fresh pixel budget of chunkLimit.
            remainingPixels[0] = chunkLimit
            while (paintChunkDrawnIndex < lockPaintChunks.size()) {
                val chunk = lockPaintChunks[paintChunkDrawnIndex]
                paintChunkDrawer.setChunk(chunk, relativeBufferContext)

                // The bind flag is true only when the chunk starts at offset zero, that is, when
                // no partly drawn chunk is carried over from an earlier frame.
                chunkBufferTexture.bind(drawOffset == 0f)

                drawOffset = paintChunkDrawer.fillMeshAlongPath(
                        polyTransform,
                        drawOffset,
                        remainingPixels)

                // A chunk is merged only if the budget held and a later chunk exists; e.g. a chunk
                // using 1200 of 5000 pixels leaves 3800 and adds 1200 to pixelsDrawn.
                if (remainingPixels[0] >= 0 && paintChunkDrawnIndex < lockPaintChunks.size() - 1) {
                    drawOffset = 0f
                    paintChunkDrawnIndex++

                    pixelsDrawn += chunkLimit - remainingPixels[0]

                    chunkBufferTexture.unbind()

                    // Draws the finished chunk buffer into the merged framebuffer as a full-screen
                    // strip.
                    frameBufferTexture.use {
                        stageShape.bindProgram(paintChunkDrawer.getGlRenderable(chunkBufferTexture))
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                        stageShape.unbindProgram()
                    }
                } else {
                    // On a budget overrun, or at the last chunk, drawing stops for this frame and
                    // drawOffset is kept, so the next frame resumes the same chunk.
                    pixelsDrawn += chunkLimit - remainingPixels[0]
                    chunkBufferTexture.unbind()
                    exceeded = remainingPixels[0] < 0
                    break
                }
            }

            // Widened by the padding so the drawn quad matches the f-scaled texture space set up
            // in glSetup.
            val renderRect = MultiRect.obtainFromRect(imageRect).apply {
                right += alignmentPadding
            }

            imageShape.setShape(renderRect, requested.transformation, requested.region)
            renderRect.recycle()

            // Crop Bounds
            val cropRect = transformSettings.computeCropRect(requested.transformation)
            glDisplayScissor.setClipRect(cropRect, requested.region)
            cropRect.recycle()

            // Crop
            glDisplayScissor.activate()
            GlUtils.checkError()

            // Draw previous frame result
            imageShape.bindProgram(shapeDrawProgram)
            shapeDrawProgram.setTexture(frameBufferTexture)
            imageShape.draw()
            imageShape.unbindProgram()

            // Draw current frame chunk
            if (drawOffset != 0f) {
                imageShape.bindProgram(paintChunkDrawer.getGlRenderable(chunkBufferTexture))
                imageShape.draw()
                imageShape.unbindProgram()
            }
            glDisplayScissor.deactivate()
        } finally {
            lockPaintChunks.unlock()
        }

        // Done after the lock is released: an overrun flags the frame incomplete and asks for
        // another render, so the rest is drawn next frame.
        if (exceeded) {
            flagAsIncomplete()
            render()
        }

        glDisplayScissor.deactivate()
    }

    companion object {
        /**
         * Per-frame pixel budget, shared by all instances.
         */
        private var chunkLimit = 5000

        /**
         * Shared by every BrushLayer instance; each glSetup call overwrites it.
         */
        private val polyTransform: Transformation = Transformation.obtainPermanent()
    }
}
