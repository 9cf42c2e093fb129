/*
 * Stamps a brush tip at even steps along a smooth curve through one chunk's points, onto either an
 * Android Canvas or a GL point batch. setChunk must come first, and setupForGl must run before any
 * GL drawing. buildPath extends a persistent Path with only the points added since its previous
 * call. Each draw measures that path, places stamps from a caller-supplied start length, clears
 * the measure and returns the length where the next stamp belongs, so repeated calls continue the
 * stroke without restamping.
 */
package brush

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import glprograms.GlPathDrawable
import gltexture.GLTexture
import ly.img.android.opengl.canvas.GlPointBatch
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.pesdk.utils.RectContext
import ly.img.android.pesdk.utils.MeshPoints

class BrushPathRenderer() {
    private var relativeContext: RectContext? = null
    private var chunk: BrushChunk? = null
    private var brushStamp: BrushStamp? = null
    private var chunkIndex: Int = 0
    /**
     * Output of getPosAndTangent, overwritten by every call, so each returned position must be
     * used before measuring again.
     */
    private var positionBuffer = floatArrayOf(0f, 0f)
    private val tangentBuffer = floatArrayOf(0f, 0f)
    private var glBatch: GlPointBatch? = null
    private var glDrawable: GlPathDrawable? = null

    private val path = Path()
    private val pathMeasure = PathMeasure()
    private val meshBuilder = MeshPoints()

    /**
     * Scratch arrays for getPoint so building the path allocates nothing; pointAlloc0 serves both
     * the first point and the point two back, since the first is consumed before the loop starts.
     */
    private val pointAlloc0 = floatArrayOf(0f, 0f)
    private val pointAlloc1 = floatArrayOf(0f, 0f)
    private val pointAlloc2 = floatArrayOf(0f, 0f)
    private val pointAlloc3 = floatArrayOf(0f, 0f)

    private fun getPosAndTangent(position: Float): FloatArray {
        pathMeasure.getPosTan(position, positionBuffer, tangentBuffer)
        return positionBuffer
    }

    private val pathLength
        get() = pathMeasure.length

    constructor(chunk: BrushChunk, relativeContext: RectContext) : this() {
        setChunk(chunk, relativeContext)
    }

    @Synchronized
    private fun buildPath() {
        val context = relativeContext ?: throw RuntimeException("call setChunk(...) before use")
        val selectedChunk = chunk ?: throw RuntimeException("call setChunk(...) before use")

        // Local copy of the next point to append; the field is written back after each segment so
        // a later call resumes here, and segments already appended are never recomputed.
        var chunkIndex = this.chunkIndex

        val maxBrushPointIndex = selectedChunk.points.getPointCount() - 1

        // On a fresh path the first point only starts the contour.
        if (chunkIndex == 0) {
            val prePos = context.toAbsolutePoint(selectedChunk.points.getPoint(chunkIndex++, pointAlloc0))
            path.moveTo(prePos[0], prePos[1])
            this.chunkIndex = 1
        }

        // Continue the path from the last added point with cubic segments whose control points follow the neighbouring points.
        while (chunkIndex <= maxBrushPointIndex) {
            val pos = context.toAbsolutePoint(selectedChunk.points.getPoint(chunkIndex, pointAlloc2))
            val prePos = context.toAbsolutePoint(selectedChunk.points.getPoint(chunkIndex - 1, pointAlloc1))

            val postPos =
                if (chunkIndex < maxBrushPointIndex)
                    context.toAbsolutePoint(selectedChunk.points.getPoint(chunkIndex + 1, pointAlloc3)) else null


            val preprePos =
                if (chunkIndex >= 2)
                    context.toAbsolutePoint(selectedChunk.points.getPoint(chunkIndex - 2, pointAlloc0)) else prePos

            var tanX: Float
            var tanY: Float

            // The tangent at pos spans its two neighbours, scaled by a third as in a Catmull-Rom
            // curve; the last point has no successor and uses the chord from prePos instead.
            if (postPos == null) {
                tanX = (pos[0] - prePos[0]) / 3
                tanY = (pos[1] - prePos[1]) / 3
            } else {
                tanX = (postPos[0] - prePos[0]) / 3
                tanY = (postPos[1] - prePos[1]) / 3
            }

            // The outgoing control at prePos uses the span from two points back; for points
            // (0,0),(3,0),(6,3), index 1 gives cubicTo(1,0, 1,-1, 3,0).
            val prevTanX = (pos[0] - preprePos[0]) / 3
            val prevTanY = (pos[1] - preprePos[1]) / 3

            path.cubicTo(
                prePos[0] + prevTanX,
                prePos[1] + prevTanY,
                pos[0] - tanX,
                pos[1] - tanY,
                pos[0],
                pos[1]
            )
            this.chunkIndex = (++chunkIndex)
        }


        // Re-measures the whole path; the draw methods clear the measure again when done.
        pathMeasure.setPath(path, false)

    }

    @Synchronized
    fun fillMeshAlongPath(matrix: Matrix, startLength: Float, maxSegmentCount: IntArray): Float {
        var startLength = startLength
        buildPath()

        val context = relativeContext ?: throw RuntimeException("call setChunk(...) before use")
        val brushStamp = brushStamp ?: throw RuntimeException("call setChunk(...) before use")
        val selectedChunk = chunk ?: throw RuntimeException("call setChunk(...) before use")
        brushStamp.setupForGlIfNeeded()
        val pathLength = pathLength

        // Spacing between stamps in absolute units; the step size is first raised to at least the
        // relative size of 1, so the loops below always advance.
        val inverseSpacingX: Double =
            context.toAbsoluteSize(selectedChunk.brush.stepSize.coerceAtLeast(context.toRelativeSize(1.0)))

        meshBuilder.clear()

        // A path shorter than one step is drawn as stamps on its first point.
        if (selectedChunk.isClosed() && pathLength < inverseSpacingX && startLength < inverseSpacingX && selectedChunk.points.size() > 0) {
            // Closed chunk shorter than one step: ten copies of point 0, already relative, build
            // up a visible dot, and startLength moves past the path so nothing follows.
            positionBuffer = selectedChunk.points.getPoint(0)
            (0 until 10).forEach { _ ->
                meshBuilder.add(positionBuffer)
            }
            startLength += inverseSpacingX.toFloat()
        } else
            while (startLength < pathLength && (maxSegmentCount[0]--) > 0) {
                meshBuilder.add(context.toRelativePoint(getPosAndTangent(startLength)))
                startLength += inverseSpacingX.toFloat()
            }

        // Marks an unfinished stroke with -1 so the caller can tell that another call is needed.
        if (startLength < pathLength) {
            maxSegmentCount[0] = (-1)
        }

        // Stamp points are kept relative and only here transformed by the caller's matrix before
        // upload.
        meshBuilder.map(matrix)

        if (meshBuilder.count() > 0) {
            // Skipped without error when setupForGl has not been called.
            glBatch?.apply {
                setPoints(meshBuilder)
                enable(brushStamp.getGlSprite())
                draw()
                disable()
            }
        }
        // Drops the measured path; the Path itself is kept for the next incremental build.
        pathMeasure.setPath(null, false)

        return startLength
    }

    @Synchronized
    fun drawAlongPath(canvas: Canvas, startLength: Float): Float {
        var startLength = startLength
        buildPath()

        val pathLength = pathLength
        val context = relativeContext ?: throw RuntimeException("call setChunk(...) before use")
        val brushStamp = brushStamp ?: throw RuntimeException("call setChunk(...) before use")
        val selectedChunk = chunk ?: throw RuntimeException("call setChunk(...) before use")
        val inverseSpacingX: Double =
            context.toAbsoluteSize(selectedChunk.brush.stepSize.coerceAtLeast(context.toRelativeSize(1.0)))

        // Unlike the GL variant there is no budget; positions go relative here and back to
        // absolute inside drawAt.
        while (startLength < pathLength) {
            val pos = getPosAndTangent(startLength)
            brushStamp.drawAt(canvas, context.toRelativeX(pos[0]), context.toRelativeY(pos[1]))
            startLength += inverseSpacingX.toFloat()
        }

        pathMeasure.setPath(null, false)

        return startLength
    }

    /**
     * Requires setupForGl and setChunk; the colour is sent premultiplied, so 0x80FF0000 becomes
     * about (0.5, 0, 0, 0.5).
     */
    fun getGlRenderable(chunkTexture: GLTexture): GlProgram {
        val drawable = glDrawable ?: throw RuntimeException("call setupForGl()")
        drawable.useProgram()
        drawable.setTexture(chunkTexture)
        val selectedChunk = chunk ?: throw RuntimeException("call setChunk(...) before use")

        selectedChunk.brush.run {
            val alphaFactor = Color.alpha(color) / 255f
            drawable.setColor(
                Color.red(color) * alphaFactor / 255f,
                Color.green(color) * alphaFactor / 255f,
                Color.blue(color) * alphaFactor / 255f,
                Color.alpha(color) / 255f
            )
        }

        return drawable
    }

    /**
     * The colour matrix discards source RGB and writes the brush colour as offsets while keeping
     * the source alpha, tinting the stamp shape flat; paint alpha then applies the brush alpha,
     * with opaque white when no chunk is set.
     */
    fun createColorPaint(): Paint {
        val color = chunk?.brush?.color ?: 0xFFFFFFFF.toInt()

        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(
                floatArrayOf(
                    0f, 0f, 0f, 0f, Color.red(color).toFloat(),
                    0f, 0f, 0f, 0f, Color.green(color).toFloat(),
                    0f, 0f, 0f, 0f, Color.blue(color).toFloat(),
                    0f, 0f, 0f, 1f, 0f
                )
            )
            alpha = Color.alpha(color)
        }
    }

    fun setChunk(
        chunk: BrushChunk,
        relativeContext: RectContext
    ) {
        this.relativeContext = relativeContext

        // Only a different chunk discards the built path, stamp and progress; passing the same
        // chunk again keeps the incremental state.
        if (chunk != this.chunk) {
            this.chunk = chunk
            path.reset()
            brushStamp = BrushStamp(chunk.brush, relativeContext)

            chunkIndex = 0
        }
    }

    /**
     * Creates the GL objects used by fillMeshAlongPath and getGlRenderable; calling again replaces
     * them.
     */
    fun setupForGl() {
        glBatch = GlPointBatch()
        glDrawable = GlPathDrawable()
    }

    companion object
}
