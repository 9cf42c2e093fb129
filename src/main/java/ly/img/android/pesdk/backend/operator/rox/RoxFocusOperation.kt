/*
 * Applies one of four focus blurs (radial, linear, mirrored, gaussian) to the rendered source, or
 * passes the source through when the focus mode is NO_FOCUS. doOperation copies the show state's
 * size into tmpRect, then buildSourceMipMap renders the source into a batch of progressively
 * halved, bordered levels and sizes the output buffer. The crop matrix and the normalized focus
 * settings go into a TransformedVector, whose values each apply method reads back. Each apply
 * method configures its program and draws a first pass, level by level, into the pre-step batch.
 * It then draws that batch into frameBufferTexture, which doOperation returns. tmpRect, tmpPoints
 * and both batches are fields reused and overwritten on every call.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.geometry.MultiRect
import app.geometry.Transformation
import gltexture.GLTexture
import gltexture.GlFrameBufferTexture
import gltexture.TextureBatch
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.opengl.programs.GlProgramGaussianBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramLinearBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramMirroredBlur
import ly.img.android.pesdk.backend.opengl.programs.GlProgramRadialBlur
import ly.img.android.pesdk.utils.TransformedVector
import render.MutableRequest
import render.RenderRequest
import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min

/**
 * The returned texture is always this operation's own frameBufferTexture, so its content lasts
 * only until the next doOperation call redraws it.
 */
open class RoxFocusOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor = 2f

    companion object

    private val radialBlurProgram by SetupInit { GlProgramRadialBlur() }
    private val linearBlurProgram by SetupInit { GlProgramLinearBlur() }
    private val mirroredBlurProgram by SetupInit { GlProgramMirroredBlur() }
    private val gaussianBlurProgram by SetupInit { GlProgramGaussianBlur() }

    /**
     * Filled by buildSourceMipMap; its sourceWidth, sourceHeight, sliceCount, maxLevel and
     * validCount are what every apply method passes on to its program and to the pre-step batch.
     */
    private val sourceVirtualMipMapTexture: TextureBatch by SetupInit { TextureBatch() }
    /**
     * Rebuilt inside each apply method with the source batch's sizes and level counts, so its
     * levels match the source levels one to one; it holds the first blur pass.
     */
    private val preStepVirtualMipMapTexture: TextureBatch by SetupInit { TextureBatch() }

    /**
     * Receives the final pass of every blur mode; buildSourceMipMap resizes it to the requested
     * width and height before any apply method draws into it.
     */
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { setFilterMode(GLES20.GL_LINEAR) }
    }

    /**
     * Looked up from stateHandler on first access only, so the same state object is read on every
     * later call.
     */
    private val showState: EditorShowState by lazy {
        stateHandler.getStateByKey(EditorShowState::class.java)
    }
    private val focusSettings: FocusSettings by lazy {
        stateHandler.getStateByKey(FocusSettings::class.java)
    }
    private val transformSettings: TransformSettings by lazy {
        stateHandler.getStateByKey(TransformSettings::class.java)
    }

    override fun doOperation(requested: RenderRequest): GLTexture {
        val mode = focusSettings.focusMode
        if (mode == FocusSettings.MODE.NO_FOCUS) {
            // Pass-through: a copy of the request fetches the source texture, which is returned
            // untouched; the copy is recycled once the texture is obtained.
            val request = MutableRequest.obtain(requested)
            val texture = requestSourceAsTexture(request)
            request.recycle()
            return texture
        }

        // tmpRect must be set first: buildSourceMipMap reads tmpRect's real size, and the blur
        // setups read tmpRect afterwards.
        tmpRect.set(showState.sizeRect)
        // Must run before the apply methods, which read the source batch's sizes and draw into the
        // frameBufferTexture it resizes.
        buildSourceMipMap(requested)
        // The pooled vector is recycled after the blur is drawn; the crop matrix is recycled
        // straight after the update and is not used again.
        val transformBuffer = TransformedVector.obtain()
        val matrix = transformSettings.cropMatrix
        transformBuffer.updateTransformationFloat(matrix, tmpRect.width(), tmpRect.height())
        matrix.recycle()

        // The apply methods read these back as sourceX, sourceY, sourceRadius(), sourceScale() and
        // sourceRotationRaw.
        transformBuffer.setNormalizedSourceValues(
            focusSettings.focusX,
            focusSettings.focusY,
            focusSettings.clampedInnerRadius(),
            focusSettings.clampedOuterRadius(),
            focusSettings.focusAngle)

        // Example: a 2000 x 1000 size gives 1000 / 20 = 50, and intensity 0.5 then gives radius
        // 0.5 * 50 + 1 = 26; the added 1 makes intensity 0 still give radius 1.
        val worldRealRadius = min(tmpRect.width(), tmpRect.height()) / 20
        val radius = (focusSettings.intensity * worldRealRadius) + 1

        when (mode) {
            FocusSettings.MODE.RADIAL -> applyRadialBlur(radius, requested.region, transformBuffer)
            FocusSettings.MODE.LINEAR -> applyLinearBlur(radius, requested.region, transformBuffer)
            FocusSettings.MODE.MIRRORED -> applyMirroredBlur(radius, requested.region, transformBuffer)
            FocusSettings.MODE.GAUSSIAN -> applyGaussianBlur(radius, requested.region)
            // Never reached, because NO_FOCUS has already returned above.
            FocusSettings.MODE.NO_FOCUS -> throw IllegalStateException()
        }
        transformBuffer.recycle()
        return frameBufferTexture
    }

    /**
     * Renders the source once per level into the source batch. Each level is requested at
     * sourceSample 2^level with a border of offset pixels on each side. It records each level's
     * size, offset and border in spriteInfo and returns the same batch object it filled.
     */
    private fun buildSourceMipMap(requested: RenderRequest): TextureBatch {
        val request = MutableRequest.obtain(requested)
        // Example: a short side of 1000 at sourceSample 1 gives levelRadius 50, so maxLevel =
        // ceil(log2(50 / 5)) = ceil(3.32) = 4.
        val levelRadius = min(tmpRect.width(), tmpRect.height()) / requested.sourceSample / 20
        var sampleDistance = 5
        var maxLevel = ceil(log2(levelRadius / 5)).toInt()
        sourceVirtualMipMapTexture.sampleDistanceX = 1f
        sourceVirtualMipMapTexture.sampleDistanceY = 1f
        val texture = sourceVirtualMipMapTexture
        val width = requested.width
        val height = requested.height
        val region = requested.region
        // Preview forces maxLevel 1 and sampleDistance 0, so every level is drawn with offset 0
        // and border 0.
        if (requested.isPreview) {
            maxLevel = 1
        }
        if (requested.isPreview) {
            sampleDistance = 0
        }
        texture.sliceCount = sampleDistance
        texture.maxLevel = maxLevel
        // validCount is the level count, capped at 8 and never below 1. Example: maxLevel 4,
        // sampleDistance 5 and a 4000 x 3000 request give 16 * 5 + 4000 = 4080. With a maxSize of
        // 4096 that is 4080 / 2048 ≈ 1.99, so ceil(log2) = 1 and validCount = 2. Any ratio at or
        // below 1 gives validCount 1.
        texture.validCount = 8.coerceAtMost(ceil(log2((((1 shl maxLevel) * sampleDistance + max(width, height)) / (GLTexture.limits.maxSize / 2.0)).coerceAtLeast(1.0))).toInt() + 1)
        texture.sourceWidth = width
        texture.sourceHeight = height

        // True when fewer levels are built than maxLevel asks for, e.g. maxLevel 4 with validCount
        // 2.
        val additionFirstHalf = maxLevel > texture.validCount
        texture.sampleDistanceX = region.width() / width
        texture.sampleDistanceY = region.height() / height

        for (level in 0 until texture.validCount) {
            val levelFactor = (1 shl level)
            val isLastReSample = additionFirstHalf && level == texture.validCount - 1

            // The last built level then carries a border large enough for the skipped levels. In
            // the example above, level 1 gets offset (1 shl 3) * 5 = 40 instead of 5.
            val offset = if (isLastReSample) (1 shl (maxLevel - level)) * sampleDistance else sampleDistance

            val border = (offset * 2)

            // Integer division halves the size per level before adding the border. Example: level
            // 1 of width 4000 with offset 40 gives 80 + 2000 = 2080. coerceAtLeast(1) keeps a
            // zero-sized texture out when border is 0 and the division reaches 0.
            val nextWidth = (border + width / levelFactor).coerceAtLeast(1)
            val nextHeight = (border + height / levelFactor).coerceAtLeast(1)

            // Per level: width, height, offset and border
            val index = level * 4
            // spriteInfo holds four ints per level at index level * 4, so level 2 occupies entries
            // 8 to 11; shaders reading it rely on this order.
            texture.spriteInfo[index + 0] = nextWidth
            texture.spriteInfo[index + 1] = nextHeight
            texture.spriteInfo[index + 2] = offset
            texture.spriteInfo[index + 3] = border

            val glTexture2D = texture.stepTextures[level]
            // A single level gets trilinear mipmap filtering, the last resampled level gets
            // nearest-mipmap filtering, and every other level plain linear filtering.
            if (texture.validCount == 1) {
                glTexture2D.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
            } else if (isLastReSample) {
                glTexture2D.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
            } else {
                glTexture2D.setFilter(GLES20.GL_LINEAR)
            }

            // The same step texture whose filter was just set; it is resized before binding so the
            // draw below fills exactly nextWidth x nextHeight.
            val frameBuffer = texture.stepTextures[level]
            frameBuffer.resize(nextWidth, nextHeight)

            try {
                frameBuffer.bind(true, 0)

                val stepInfo = TextureBatch.StepInfo.obtain()
                stepInfo.xRes = nextWidth
                stepInfo.yRes = nextHeight

                // The offset is in this level's pixels; multiplying by levelFactor gives
                // full-resolution pixels, e.g. 40 at level 1 becomes 80.
                val offset2 = offset * levelFactor
                stepInfo.offsetTop = offset2
                stepInfo.offsetLeft = offset2
                stepInfo.offsetRight = offset2
                stepInfo.offsetBottom = offset2

                stepInfo.sourceSample = levelFactor.toFloat()

                // Offsets as fractions of the level texture: top and bottom use the height, left
                // and right the width. Example: offset 5 on a 4010-pixel-wide level gives a left
                // value of about 0.00125.
                val relX = offset.toFloat() / nextHeight
                val relY = offset.toFloat() / nextWidth
                stepInfo.relativeOffsetTop = relX
                stepInfo.relativeOffsetLeft = relY
                stepInfo.relativeOffsetRight = relY
                stepInfo.relativeOffsetBottom = relX

                // sampleDistanceX/Y are region units per output pixel, e.g. a region 8000 wide
                // over 4000 pixels gives 2. The region therefore grows by offset2 * 2 units on
                // each side, which is exactly what the border pixels show.
                val stepRegion = stepInfo.region
                stepRegion.set(region)
                stepRegion.expandEdges(
                    stepInfo.offsetLeft * texture.sampleDistanceX,
                    stepInfo.offsetTop * texture.sampleDistanceY,
                    stepInfo.offsetRight * texture.sampleDistanceX,
                    stepInfo.offsetBottom * texture.sampleDistanceY)

                // The one MutableRequest is reused for every level; setRegion and setSourceSample
                // overwrite it each time, and it is recycled after the loop.
                val textureSource = requestSourceAsTexture(request.setRegion(stepInfo.region).setSourceSample(stepInfo.sourceSample))
                val shape = texture.drawShape
                val program = texture.drawProgram
                shape.enable(program)
                program.setImage(textureSource)
                shape.draw()
                shape.disable()

                stepInfo.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBuffer.unbind()
            }
        }

        // fill the unused levels with the info of the last level
        for (level in texture.validCount until 8) {
            // validCount is at least 1, so lastIndex is never negative. With validCount 2, entries
            // 4 to 7 are copied into every slot from 8 to 31, so all eight slots hold a real
            // level.
            val index = level * 4
            val lastIndex = (texture.validCount - 1) * 4
            texture.spriteInfo[index + 0] = texture.spriteInfo[lastIndex + 0]
            texture.spriteInfo[index + 1] = texture.spriteInfo[lastIndex + 1]
            texture.spriteInfo[index + 2] = texture.spriteInfo[lastIndex + 2]
            texture.spriteInfo[index + 3] = texture.spriteInfo[lastIndex + 3]
        }
        request.recycle()
        // Sizes the output to the requested width and height before any apply method binds and
        // draws into it.
        frameBufferTexture.resize(sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)
        return sourceVirtualMipMapTexture
    }

    /**
     * Two passes: the gaussian program first draws every source level into the matching pre-step
     * level, then draws the pre-step batch into frameBufferTexture. The same pattern is used by
     * the linear, mirrored and radial methods.
     */
    protected fun applyGaussianBlur(radius: Float, regionRect: MultiRect) {
        // levelCount is taken from the source batch; the pre-step batch gets the same count
        // because buildMipMapInfo uses the same formula with the same inputs.
        gaussianBlurProgram.withUseProgram(textureMode = TextureBatch.TextureMode.TEXTURE_CHOICE, levelCount = sourceVirtualMipMapTexture.validCount)
        with(gaussianBlurProgram) {
            reset()
            setup(regionRect, tmpRect, sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)
            setSourceSize(sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)
            setRadius(radius)

            // Runs the lambda once per level while that level's pre-step texture is bound, so each
            // draw reads the whole source batch and writes one pre-step level.
            preStepVirtualMipMapTexture.buildMipMapInfo(
                sourceWidth = sourceVirtualMipMapTexture.sourceWidth,
                sourceHeight = sourceVirtualMipMapTexture.sourceHeight,
                sourceTextureSampleDistance = sourceVirtualMipMapTexture.sliceCount,
                maxLevel = sourceVirtualMipMapTexture.maxLevel) { stepInfo ->
                setTextureCoords(
                    stepInfo.relativeOffsetLeft,
                    stepInfo.relativeOffsetTop,
                    stepInfo.relativeOffsetRight,
                    stepInfo.relativeOffsetBottom)
                setPivot(0.5f, 0.5f)
                setTexture(sourceVirtualMipMapTexture)
                draw()
            }

            // Second pass: zero texture offsets and the pre-step batch as input, drawn into the
            // output buffer; the catch only logs, and finally always unbinds.
            val frameBuffer = frameBufferTexture
            try {
                frameBuffer.bind(true, 0)
                setTextureCoords(0f, 0f, 0f, 0f)
                setTexture(preStepVirtualMipMapTexture)
                setPivot(-0.5f, 0.5f)
                draw()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBuffer.unbind()
            }
        }
    }

    /**
     * Lays out a batch exactly like buildSourceMipMap, with the same level count, sizes, offsets,
     * filters and spriteInfo. Instead of requesting the source, it hands each level's StepInfo to
     * drawStep. Being inline, the lambda can call the surrounding program's methods directly.
     */
    private inline fun TextureBatch.buildMipMapInfo(
        sourceWidth: Int,
        sourceHeight: Int,
        sourceTextureSampleDistance: Int,
        maxLevel: Int,
        drawStep: (stepInfo: TextureBatch.StepInfo) -> Unit
    ) {
        this.sliceCount = sourceTextureSampleDistance
        this.maxLevel = maxLevel

        // Identical to the formula in buildSourceMipMap; with equal inputs, validCount here equals
        // the source batch's, which the programs were given as levelCount.
        this.validCount = 8.coerceAtMost(ceil(log2((((1 shl maxLevel) * sourceTextureSampleDistance + max(sourceWidth, sourceHeight)) / (GLTexture.limits.maxSize / 2.0)).coerceAtLeast(1.0))).toInt() + 1)

        this.sourceWidth = sourceWidth
        this.sourceHeight = sourceHeight

        val additionFirstHalf = maxLevel > this.validCount
        for (level in 0 until this.validCount) {
            val levelFactor = (1 shl level)
            val isLastReSample = additionFirstHalf && level == this.validCount - 1

            val offset = if (isLastReSample) (1 shl (maxLevel - level)) * sourceTextureSampleDistance else sourceTextureSampleDistance

            val border = (offset * 2)

            val nextWidth = (border + sourceWidth / levelFactor).coerceAtLeast(1)
            val nextHeight = (border + sourceHeight / levelFactor).coerceAtLeast(1)

            // Per level: width, height, offset and border
            val index = level * 4
            this.spriteInfo[index + 0] = nextWidth
            this.spriteInfo[index + 1] = nextHeight
            this.spriteInfo[index + 2] = offset
            this.spriteInfo[index + 3] = border

            val glTexture2D = this.stepTextures[level]
            if (this.validCount == 1) {
                glTexture2D.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
            } else if (isLastReSample) {
                glTexture2D.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
            } else {
                glTexture2D.setFilter(GLES20.GL_LINEAR)
            }

            val frameBuffer = this.stepTextures[level]
            frameBuffer.resize(nextWidth, nextHeight)

            try {
                frameBuffer.bind(true, 0)

                val stepInfo = TextureBatch.StepInfo.obtain()
                stepInfo.xRes = nextWidth
                stepInfo.yRes = nextHeight

                val offset2 = offset * levelFactor
                stepInfo.offsetTop = offset2
                stepInfo.offsetLeft = offset2
                stepInfo.offsetRight = offset2
                stepInfo.offsetBottom = offset2

                stepInfo.sourceSample = levelFactor.toFloat()

                val relX = offset.toFloat() / nextHeight
                val relY = offset.toFloat() / nextWidth
                stepInfo.relativeOffsetTop = relX
                stepInfo.relativeOffsetLeft = relY
                stepInfo.relativeOffsetRight = relY
                stepInfo.relativeOffsetBottom = relX

                // The level's texture is bound at this point, so whatever drawStep draws lands in
                // it. stepInfo is recycled right after, so drawStep must not keep it.
                drawStep(stepInfo)

                stepInfo.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBuffer.unbind()
            }
        }

        // fill the unused levels with the info of the last level
        for (level in this.validCount until 8) {
            val index = level * 4
            val lastIndex = (this.validCount - 1) * 4
            this.spriteInfo[index + 0] = this.spriteInfo[lastIndex + 0]
            this.spriteInfo[index + 1] = this.spriteInfo[lastIndex + 1]
            this.spriteInfo[index + 2] = this.spriteInfo[lastIndex + 2]
            this.spriteInfo[index + 3] = this.spriteInfo[lastIndex + 3]
        }
    }


    /**
     * Scratch space for two points (x0, y0, x1, y1), overwritten by the linear and mirrored blurs
     * on each call.
     */
    private val tmpPoints = floatArrayOf(0f, 0f, 0f, 0f)
    /**
     * Set to the show state's size at the start of doOperation and read by buildSourceMipMap and
     * each program's setup.
     */
    private val tmpRect = MultiRect.obtain()

    /**
     * Passes the blur a start point at the focus center and an end point blurLength away along the
     * focus angle, both in source coordinates.
     */
    protected fun applyLinearBlur(radius: Float, regionRect: MultiRect, scaleContext: TransformedVector) {
        val centerX: Float = scaleContext.sourceX
        val centerY: Float = scaleContext.sourceY
        val angle: Float = scaleContext.sourceRotationRaw
        // The scale minus the inner radius; e.g. scale 300 and radius 100 give 200.
        val blurLength: Float = scaleContext.sourceScale() - scaleContext.sourceRadius()

        // Matrix for converting "center - end" coords to x/y values
        val dist: Float = blurLength
        // Before rotation the end lies blurLength from the center at lower y, e.g. center (500,
        // 400) with length 200 gives (500, 200). setRotate then turns it by angle around the
        // center.
        tmpPoints[0] = centerX
        tmpPoints[1] = centerY
        tmpPoints[2] = centerX
        tmpPoints[3] = centerY - dist

        val matrix = Transformation.obtain()
        matrix.setRotate(angle, centerX, centerY)
        matrix.mapPoints(tmpPoints)
        matrix.recycle()

        linearBlurProgram.withUseProgram(textureMode = TextureBatch.TextureMode.TEXTURE_CHOICE, levelCount = sourceVirtualMipMapTexture.validCount)
        with(linearBlurProgram) {
            reset()
            setup(regionRect, tmpRect, sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)
            setSourceSize(sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)
            setRadius(radius)
            setStart(tmpPoints[0], tmpPoints[1])
            setEnd(tmpPoints[2], tmpPoints[3])

            preStepVirtualMipMapTexture.buildMipMapInfo(
                sourceWidth = sourceVirtualMipMapTexture.sourceWidth,
                sourceHeight = sourceVirtualMipMapTexture.sourceHeight,
                sourceTextureSampleDistance = sourceVirtualMipMapTexture.sliceCount,
                maxLevel = sourceVirtualMipMapTexture.maxLevel) { stepInfo ->
                setTextureCoords(
                    stepInfo.relativeOffsetLeft,
                    stepInfo.relativeOffsetTop,
                    stepInfo.relativeOffsetRight,
                    stepInfo.relativeOffsetBottom)
                setPivot(0.5f, 0.5f)
                setTexture(sourceVirtualMipMapTexture)
                draw()
            }

            val frameBuffer = frameBufferTexture
            try {
                frameBuffer.bind(true, 0)
                setTextureCoords(0f, 0f, 0f, 0f)
                setPivot(-0.5f, 0.5f)
                setTexture(preStepVirtualMipMapTexture)
                draw()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBuffer.unbind()
            }
        }
    }

    /**
     * Passes the mirrored blur its start distance, its length and two points on a line through the
     * focus center along the rotation.
     */
    protected fun applyMirroredBlur(radius: Float, regionRect: MultiRect, scaleContext: TransformedVector) {
        val centerX = scaleContext.sourceX
        val centerY = scaleContext.sourceY
        val rotation = scaleContext.sourceRotationRaw
        val blurStart: Float = scaleContext.sourceRadius()
        val blurLength: Float = scaleContext.sourceScale() - scaleContext.sourceRadius()

        // The two points lie 1000 units either side of the center, e.g. (−500, 400) and (1500,
        // 400) for center (500, 400), before being rotated about the center; only the line's
        // direction and position come from them.
        val dist = 1000f
        // Matrix for converting "center - end" coords to x/y values
        tmpPoints[0] = centerX - dist
        tmpPoints[1] = centerY
        tmpPoints[2] = dist + centerX
        tmpPoints[3] = centerY

        val matrix = Transformation.obtain()
        matrix.setRotate(rotation, centerX, centerY)
        matrix.mapPoints(tmpPoints)
        matrix.recycle()

        mirroredBlurProgram.withUseProgram(textureMode = TextureBatch.TextureMode.TEXTURE_CHOICE, levelCount = sourceVirtualMipMapTexture.validCount)
        with(mirroredBlurProgram) {
            reset()
            setup(regionRect, tmpRect, sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)
            setSourceSize(sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)
            setRadius(radius)

            setBlurStart(blurStart)
            setBlurLength(blurLength)

            setStart(tmpPoints[0], tmpPoints[1])
            setEnd(tmpPoints[2], tmpPoints[3])

            preStepVirtualMipMapTexture.buildMipMapInfo(
                sourceWidth = sourceVirtualMipMapTexture.sourceWidth,
                sourceHeight = sourceVirtualMipMapTexture.sourceHeight,
                sourceTextureSampleDistance = sourceVirtualMipMapTexture.sliceCount,
                maxLevel = sourceVirtualMipMapTexture.maxLevel) { stepInfo ->
                setTextureCoords(
                    stepInfo.relativeOffsetLeft,
                    stepInfo.relativeOffsetTop,
                    stepInfo.relativeOffsetRight,
                    stepInfo.relativeOffsetBottom)
                setPivot(0.5f, 0.5f)
                setTexture(sourceVirtualMipMapTexture)
                draw()
            }

            val frameBuffer = frameBufferTexture
            try {
                frameBuffer.bind(true, 0)
                setTextureCoords(0f, 0f, 0f, 0f)
                setPivot(-0.5f, 0.5f)
                setTexture(preStepVirtualMipMapTexture)
                draw()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBuffer.unbind()
            }
        }
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }


    /**
     * The radial blur needs only the center and two radii, so unlike the linear and mirrored blurs
     * no points are rotated.
     */
    protected fun applyRadialBlur(radius: Float, regionRect: MultiRect, scaleContext: TransformedVector) {
        val centerX: Float = scaleContext.sourceX
        val centerY: Float = scaleContext.sourceY
        val innerRadius: Float = scaleContext.sourceRadius()
        // Computed as scale minus inner radius, the same value the other modes use as blur length;
        // e.g. scale 300 and radius 100 give 200.
        val outerRadius: Float = scaleContext.sourceScale() - scaleContext.sourceRadius()

        radialBlurProgram.withUseProgram(textureMode = TextureBatch.TextureMode.TEXTURE_CHOICE, levelCount = sourceVirtualMipMapTexture.validCount)
        with(radialBlurProgram) {
            reset()
            setup(regionRect, tmpRect, sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)
            setSourceSize(sourceVirtualMipMapTexture.sourceWidth, sourceVirtualMipMapTexture.sourceHeight)
            setRadius(radius)
            setInnerRadius(innerRadius)
            setOuterRadius(outerRadius)
            setCenter(centerX, centerY)

            preStepVirtualMipMapTexture.buildMipMapInfo(
                sourceWidth = sourceVirtualMipMapTexture.sourceWidth,
                sourceHeight = sourceVirtualMipMapTexture.sourceHeight,
                sourceTextureSampleDistance = sourceVirtualMipMapTexture.sliceCount,
                maxLevel = sourceVirtualMipMapTexture.maxLevel) { stepInfo ->
                setTextureCoords(
                    stepInfo.relativeOffsetLeft,
                    stepInfo.relativeOffsetTop,
                    stepInfo.relativeOffsetRight,
                    stepInfo.relativeOffsetBottom)
                setTexture(sourceVirtualMipMapTexture)
                setPivot(0.5f, 0.5f)
                draw()
            }

            val frameBuffer = frameBufferTexture
            try {
                frameBuffer.bind(true, 0)
                setTextureCoords(0f, 0f, 0f, 0f)
                setTexture(preStepVirtualMipMapTexture)
                setPivot(-0.5f, 0.5f)
                draw()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBuffer.unbind()
            }
        }
    }

}
