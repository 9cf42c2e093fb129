/*
 * Applies sharpening from ColorAdjustmentSettings to the source texture. When sharpness is zero,
 * the source is returned unchanged. Otherwise the sharpness shader draws it into a reusable
 * framebuffer texture with linear filtering, and that texture is returned.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import effectprograms.GlProgramSharpness
import gltexture.GLTexture
import gltexture.GlFrameBufferTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import render.MutableRequest
import render.RenderRequest

/**
 * @suppress
 */
class RoxSharpnessOperation : RoxGlOperation() {
    private val colorSettings: ColorAdjustmentSettings by lazy {
        stateHandler.getState(ColorAdjustmentSettings::class.java)
    }
    private val sharpnessProgram by SetupInit {
        GlProgramSharpness()
    }
    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture().also {
            it.setFilter(GLES20.GL_LINEAR)
        }
    }

    override val estimatedMemoryConsumptionFactor = 1.0f

    override fun doOperation(requested: RenderRequest): GLTexture? {
        val request = MutableRequest.obtainFrom(requested)
        val inputTexture = requestSourceAsTexture(request)
        // The request copy is only needed to fetch the source, so it is recycled right away.
        request.recycle()

        // The check is an exact comparison: any nonzero value, however small, runs the shader.
        return if (colorSettings.sharpness == 0f) {
            // Forward a --> b
            inputTexture
        } else {
            frameBufferTexture.apply {
                this.inputTexture = inputTexture
                try {
                    // The output is drawn into frameBufferTexture between bind and unbind;
                    // unbind sits in finally so the framebuffer is always unbound, even after a
                    // drawing error.
                    bind(true, 0)
                    sharpnessProgram.useProgram()
                    sharpnessProgram.texture(inputTexture)
                    // The shader gets reciprocals, the size of one pixel in texture coordinates;
                    // for a 1000 px wide request this is 0.001.
                    sharpnessProgram.imageSize(1f / requested.width, 1f / requested.height)
                    sharpnessProgram.sharpness(colorSettings.sharpness)
                    sharpnessProgram.draw()
                } catch (e: Exception) {
                    // Drawing errors are printed and not rethrown, so the framebuffer texture is
                    // still returned with whatever content it holds.
                    e.printStackTrace()
                } finally {
                    unbind()
                }
            }
        }
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
