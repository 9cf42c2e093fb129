/*
 * Produces one soft round brush tip in two forms: a cached bitmap for Canvas drawing and a
 * framebuffer texture for GL point sprites. Both fade from opaque white inside the hardness radius
 * to transparent at the edge. The bitmap is built lazily on the first drawAt, while the texture
 * exists only after setupForGlIfNeeded, which must precede getGlSprite. Both forms share a
 * per-stamp opacity derived from size, step and hardness.
 */
package brush

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.opengl.GLES20
import glprograms.GlSprite
import glprograms.GlSpriteDrawer
import gltexture.GLTexture
import gltexture.GlFrameBufferTexture
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.pesdk.utils.BitmapPool
import ly.img.android.pesdk.utils.RectContext
import kotlin.math.roundToInt

class BrushStamp(
    private val brush: BrushSettings2,
    private val relativeContext: RectContext
) {
    private var glSprite: GlSprite? = null
    private var texture: GLTexture? = null

    /**
     * Half the bitmap side, subtracted in drawAt to centre the bitmap on the stamp point.
     */
    private val spacingX: Double = relativeContext.toAbsoluteSize(brush.size)
    private val spacingY: Double = relativeContext.toAbsoluteSize(brush.size)
    private val bitmap: Bitmap by lazy { createBrushBitmap() }
    private var needsSetup = true
    /**
     * Opacity per stamp falls as stamps overlap more: ceil(255 / (size/(2*step)*(1-hardness) +
     * 1)); size 0.02, step 0.005 and hardness 0.5 give 255/2, rounded up to 128, while hardness 1
     * gives 255.
     */
    private val alpha: Int = Math.ceil(255 / (brush.size / (brush.stepSize.coerceAtLeast(relativeContext.toRelativeSize(1.0)) * 2) * (1 - brush.hardness) + 1)).toInt()
    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        alpha = this@BrushStamp.alpha
    }

    private fun createBrushBitmap(): Bitmap {
        val maxSize = 2048
        val radius = relativeContext.toAbsoluteSize(brush.size).toFloat().coerceAtMost(maxSize.toFloat())
        val size = radius * 2.0
        val bitmap = BitmapPool.get()
            .createBitmap(size.roundToInt(), size.roundToInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            // Gradient stops keep solid white up to the hardness fraction of the radius, then fade
            // to transparent white at the rim.
            shader = RadialGradient(
                radius,
                radius,
                radius,
                intArrayOf(0xFFFFFFFF.toInt(), 0x00FFFFFF),
                floatArrayOf(brush.hardness.toFloat(), 1.0f),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawCircle(radius, radius, radius, paint)

        return bitmap
    }

    private fun renderTexture(texture: GlFrameBufferTexture) {
        val maxSize = 4096
        val size = relativeContext.toAbsoluteSize(brush.size).toFloat().coerceAtMost(maxSize.toFloat())
        val drawer = GlSpriteDrawer()
        // The texture side is the absolute size, not twice it, capped at 4096; getGlSprite draws
        // it as a point twice that size with linear filtering.
        texture.setSize(size.roundToInt(), size.roundToInt())
        try {
            texture.begin(true, Color.TRANSPARENT)
            drawer.useProgram()
            drawer.setHardness(brush.hardness.toFloat())
            drawer.setColor(1.0f, 1.0f, 1.0f, 1.0f)
            drawer.draw()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            texture.end()
        }
    }

    fun drawAt(canvas: Canvas?, x: Double, y: Double) {
        canvas?.drawBitmap(
            bitmap,
            (relativeContext.toAbsoluteX(x) - spacingX).toFloat(),
            (relativeContext.toAbsoluteY(y) - spacingY).toFloat(),
            paint
        )
    }

    fun getGlSprite(): GlProgram {
        val sprite = glSprite ?: throw RuntimeException("Call setupForGlIfNeeded()")

        sprite.useProgram()
        sprite.setTexture(texture)
        sprite.setOpacity(alpha / 255f)
        // Point size is the stamp diameter in absolute units.
        sprite.setPointSize(relativeContext.toAbsoluteSize(2 * brush.size).toFloat())

        return sprite
    }

    fun setupForGlIfNeeded() {
        if (needsSetup) {
            // Cleared before rendering, so setup is attempted only once even if drawing the
            // texture fails.
            needsSetup = false

            val texture = GlFrameBufferTexture()
            texture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
            renderTexture(texture)
            this.texture = texture
            this.glSprite = GlSprite()
        }
    }
}
