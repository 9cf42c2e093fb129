/*
 * Renders frames with OpenGL into a TextureView on a background GL thread, bound to the editor's
 * StateHandler. Callers ask for frames through scheduleRender, which posts one shared render task.
 * That task makes the surface current, runs every registered SetupInit once per thread, and waits
 * until isInitialized reports true. It then calls onDrawFrame and swaps buffers. Two atomic flags
 * merge requests that arrive while a frame is already queued.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import app.state.events.StateHandlerHolder
import kotlin.reflect.KProperty
import ly.img.android.opengl.egl.TextureViewSurface
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.atomic.AtomicBoolean

abstract class ImgLyUITextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), StateHandlerHolder {

  /**
   * Edit mode builds a separate handler for layout previews; otherwise the handler must be found
   * from the context, and a failed lookup becomes a RuntimeException.
   */
  final override val stateHandler = if (isInEditMode) {
    StateHandler(context)
  } else {
    try {
      StateHandler.findInViewContext(context)
    } catch (exception: StateHandler.StateHandlerException) {
      throw RuntimeException("This view need an EditorBaseActivity")
    }
  }
  protected var uiDensity = resources.displayMetrics.density

  // Marks a SetupInit whose value has not been computed yet
  private object Uninitialized

  private val renderer = TextureViewSurface()
  protected var showState: EditorShowState = stateHandler.m(EditorShowState::class.java)
  private var needsSetup = true
  private var setupPending = true

  var isAttached = false
  private var renderThread: GlThread? = null

  private val setupInits = mutableListOf<SetupInit<*>>()

  /**
   * Property delegate whose value is computed on the render thread: constructing one appends it to
   * setupInits, and initialize fills it when setup next runs, so read it only from code that runs
   * after setup, such as onDrawFrame.
   */
  inner class SetupInit<T>(private var initializer: () -> T) {
    private var value: Any? = Uninitialized

    init {
      setupInits.add(this)
    }

    val delegateValue: T
      get() = value as T

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      return delegateValue
    }

    fun initialize() {
      value = initializer()
    }

    override fun toString(): String {
      return delegateValue.toString()
    }
  }


  init {
    renderer.setView(this)
  }

  abstract fun isInitialized(): Boolean
  protected open fun onStateHandlerAttached(stateHandler: StateHandler?) {
    scheduleRender()
  }

  protected open fun onStateHandlerDetached(stateHandler: StateHandler) {
  }

  abstract fun onDrawFrame()

  /**
   * Runs the SetupInit initializers only once per render thread, guarded by setupPending, but
   * polls isInitialized on every call until it returns true; the result says whether drawing may
   * proceed.
   */
  private fun initializeIfNeeded(): Boolean {
    if (needsSetup) {
      if (setupPending) {
        setupPending = false
        setupInits.forEach {
          it.initialize()
        }
      }
      needsSetup = !isInitialized()
    }
    return !needsSetup
  }

  /**
   * Runs on the UI thread; clearing both flags lets the following scheduleRender post a fresh task
   * even if an earlier one left renderScheduled set.
   */
  fun resetAsync() {
    post {
      renderScheduled.set(false)
      renderPending.set(false)
      scheduleRender()
    }
  }

  private val renderScheduled = AtomicBoolean(false)
  private val renderPending = AtomicBoolean(false)

  // A dead render thread is replaced and all setup runs again on the new one
  private val thread: GlThread
    get() = (renderThread?.takeIf { it.isAlive } ?: run {
      setupPending = true
      needsSetup = true
      ThreadUtils.startedGlThread().also {
        renderThread = it
      }
    })


  /**
   * Clears renderScheduled first so requests made during drawing post a new task; if setup is
   * incomplete it retries, and if makeCurrent fails it retries only while attached.
   */
  private val renderTask = Runnable {
    if (renderScheduled.compareAndSet(true, false)) {
      if (renderer.makeCurrent()) {
        if (initializeIfNeeded()) {
          onDrawFrame()

          renderer.swapBuffers()
          renderer.restoreThreadSurface()

          // Example: call A posts the task, calls B and C arrive before it runs and only set
          // renderPending, so after A's frame exactly one more frame is scheduled.
          if (renderPending.compareAndSet(true, false)) {
            scheduleRender()
          }
        } else {
          scheduleRender()
        }
      } else if (isAttached) {
        scheduleRender()
      }
    }
  }

  /**
   * Posts the render task when none is queued; otherwise records the request so the queued task
   * draws once more afterwards.
   */
  fun scheduleRender() {
    if (renderScheduled.compareAndSet(false, true)) {
      thread.post(renderTask)
    } else {
      renderPending.set(true)
    }
  }

  companion object

  protected fun finalize() {
    renderer.setView(null)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    onStateHandlerAttached(stateHandler)
    isAttached = true
    this.stateHandler.register(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    isAttached = false
    this.stateHandler.unregister(this)
    // Releasing is posted to the render thread so the surface is freed on the thread that renders
    // into it.
    thread.post {
      renderer.release()
    }
    onStateHandlerDetached(stateHandler)
  }
}
