/*
 * Base GlRenderSurfaceView that listens to its own SurfaceHolder to track the surface's lifetime:
 * a created surface clears the destroyed flag and starts rendering, and a destroyed one sets the
 * flag. resumeRendering restarts rendering with false instead of true and, when willDrawUi is set,
 * refreshes layers through the show state.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import ly.img.android.opengl.egl.GlRenderSurfaceView
import java.util.concurrent.atomic.AtomicBoolean

abstract class SurfaceUiView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : GlRenderSurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

  private val destroyed = AtomicBoolean(false)

  init {
    uiDensity = resources.displayMetrics.density

    // A SurfaceView skips its own onDraw by default; this keeps onDraw being called.
    setWillNotDraw(false)

    holder.addCallback(this)
  }

  protected var willDrawUi = true
  override fun surfaceCreated(holder: SurfaceHolder) {
    // A new surface clears the destroyed mark before rendering restarts with startRendering(true).
    destroyed.set(false)
    startRendering(true)
  }

  override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
  override fun surfaceDestroyed(holder: SurfaceHolder) {
    destroyed.set(true)
  }

  @SuppressLint("WrongThread")
  fun resumeRendering() {
    super.startRendering(false)
    if (willDrawUi) {
      refreshShowState()
    }
  }

  fun refreshShowState() {
    showState.runLayerUpdate()
  }
}
