/*
 * Renders a continuously refreshed preview: each frame clears to opaque black and, when
 * RoxLoadOperation has a preview texture, draws it with the shape program on a rectangle built
 * from GLCanvas.DEFAULT_VERTICES. While the view is attached, each frame posts the next render, so
 * drawing keeps looping.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import ly.img.android.opengl.canvas.GLCanvas
import ly.img.android.opengl.canvas.GlRect
import glprogram.GlProgramShapeDraw
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView

open class ThumbnailView@JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImgLyUITextureView(context, attrs, defStyleAttr) {

    /**
     * The shape and program come from SetupInit delegates and are first read in onDrawFrame.
     */
    private val shapeLazy = SetupInit { GlRect(GLCanvas.DEFAULT_VERTICES, true) }
    private val shapeDrawProgramLazy = SetupInit { GlProgramShapeDraw() }
    private val shape by shapeLazy
    private val shapeDrawProgram by shapeDrawProgramLazy

    override fun isInitialized() = true

    override fun onDrawFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        val texture = RoxLoadOperation.previewTexture
        if (texture != null) {
            shape.bindProgram(shapeDrawProgram)
            shapeDrawProgram.setTexture(texture)
            shape.draw()
            shape.unbindProgram()
        }

        // Rendering is posted again only while attached, so the loop stops after detach.
        if (isAttached) {
            post { scheduleRender() }
        }
    }
}
