/*
 * Posts the frames of a SurfaceView to the shared GL thread and joins requests, so at most one
 * frame is queued at a time. startRendering takes the GL thread and asks for a frame. Each frame
 * retries createRoxOperator until it succeeds and then calls prepareGlState. In continuous mode
 * the next frame is requested from the main thread after 1000/frameRate milliseconds. Detaching
 * from the window stops requests and gives the GL thread back.
 */
package ly.img.android.opengl.egl

import android.content.Context
import android.opengl.GLES20
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.SurfaceView
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * A surface view whose frames are rendered on the shared GL thread: each frame first builds the
 * render chain ([createRoxOperator]) if it does not exist yet, then draws it ([prepareGlState]).
 */
abstract class GlRenderSurfaceView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr) {

  val stateHandler: StateHandler = if (isInEditMode) StateHandler(context) else StateHandler.findInViewContext(context)
  protected var uiDensity: Float = resources.displayMetrics.density
  protected val showState: EditorShowState = stateHandler.getStateModel(EditorShowState::class.java)

  private var started = false
  private var continuous = false
  private var hasGlThread = false
  private var operatorCreated = false
  private var frameRate = 60f
  private val renderScheduled = AtomicBoolean(false)
  private val mainHandler = Handler(Looper.getMainLooper())

  /** True where frames may be rendered while the view is not started (e.g. an export). */
  protected open val allowBackgroundRender: Boolean
    get() = false

  /** Builds the render chain; false while it can not be built yet. */
  protected abstract fun createRoxOperator(): Boolean

  /** Sets the GL state of a frame and renders it, on the GL thread. */
  protected abstract fun prepareGlState()

  /**
   * Starts rendering. [surfaceCreated] is true for a new surface: the render chain is built again.
   */
  fun startRendering(surfaceCreated: Boolean) {
    if (surfaceCreated) operatorCreated = false
    started = true
    acquireGlThread()
    requestRender()
  }

  /**
   * This reports started, which setRenderEnabled does not change.
   */
  fun isRenderEnabled() = started

  /** Renders continuously while [isEnabled], else one frame now and on each request. */
  open fun setRenderEnabled(isEnabled: Boolean) {
    continuous = isEnabled
    requestRender()
  }

  /** The pace of continuous rendering, in frames per second. */
  fun setFrameRate(frameRate: Float) {
    // Values of 0 or less are ignored. Example: 30 gives a delay of 1000/30 = 33 ms between
    // frames.
    if (frameRate > 0) this.frameRate = frameRate
  }

  private fun acquireGlThread() {
    // The flag keeps acquireGlRender to one call per attachment, matched by the single
    // saveReleaseGlRender on detach.
    if (!hasGlThread) {
      hasGlThread = true
      ThreadUtils.acquireGlRender()
    }
  }

  /** Schedules one frame on the GL thread; requests made while one is queued join it. */
  fun requestRender() {
    if (started || allowBackgroundRender) {
      acquireGlThread()
      if (renderScheduled.compareAndSet(false, true)) {
        // Without a GL thread the flag is cleared again, so a later request can still post.
        ThreadUtils.getGlThread()?.post { renderGlFrame() } ?: renderScheduled.set(false)
      }
    }
  }

  private fun renderGlFrame() {
    // The flag is cleared before rendering, so a request made during this frame queues the next
    // one.
    renderScheduled.set(false)
    if (!operatorCreated) operatorCreated = createRoxOperator()
    if (operatorCreated) {
      prepareGlState()
      // The next frame goes through requestRender, so continuous rendering stops once the view is
      // no longer started and background rendering is off.
      if (continuous) mainHandler.postDelayed({ requestRender() }, (1000 / frameRate).toLong())
    }
  }

  /** Renders a frame even while the view is not started. */
  protected fun onRenderBackground() {
    acquireGlThread()
    // This posts directly, skipping both the started check and the one-queued-frame rule.
    ThreadUtils.getGlThread()?.post { renderGlFrame() }
  }

  /** Waits on the GL thread until the commands of the frames so far are done. */
  protected fun onRenderCleanup() {
    ThreadUtils.getGlThread()?.post { GLES20.glFinish() }
  }

  protected open fun attachState(stateHandler: StateHandler) {
    stateHandler.register(this)
  }

  protected open fun detachState(stateHandler: StateHandler) {
    stateHandler.unregister(this)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    attachState(stateHandler)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    detachState(stateHandler)
    started = false
    if (hasGlThread) {
      hasGlThread = false
      ThreadUtils.saveReleaseGlRender()
    }
  }
}
