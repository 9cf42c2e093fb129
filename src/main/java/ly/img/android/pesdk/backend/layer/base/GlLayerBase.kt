/*
 * Adds render throttling and lazily initialized GL values to layers. render() marks the preview
 * dirty, and the UI overlay too when willDrawUi is set, at most once per main-thread turn. Calls
 * made while busy only set a flag, and the posted postIdle runnable clears the busy state and
 * replays a single render. SetupInit objects register themselves in setupBlocks when constructed
 * and serve as property delegates, which the GL subclasses fill during setup.
 */
package ly.img.android.pesdk.backend.layer.base

import android.content.res.Resources
import app.geometry.Transformation
import kotlin.reflect.KProperty
import license.AppContext as AppContext2
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.ThreadUtils

abstract class GlLayerBase(stateHandler: StateHandler) : LayerBase(stateHandler) {
  /**
   * Resolved on first read: true when the show state has no preview view.
   */
  protected val isHeadlessRenderer by lazy {
    showState.previewView == null
  }
  /**
   * Updated by copying from a fresh canvas matrix in onWorldTransformationChanged, so this
   * instance is never replaced.
   */
  protected var imageToScreenUITransformation: Transformation = showState.obtainCanvasMatrix()
  @Volatile
  private var hasBusyRedrawRequest = false
  /**
   * Volatile because render may be called off the main thread while postIdle updates these flags
   * on it.
   */
  @Volatile
  private var renderIdle = true
  private val postIdle = object : ThreadUtils.MainThreadRunnable() {
    override fun run() {
      renderIdle = true
      if (hasBusyRedrawRequest) {
        hasBusyRedrawRequest = false
        render()
      }
    }
  }
  protected val setupBlocks = mutableListOf<SetupInit<out Any>>()

  override fun doRespondOnClick(event: PooledTouchEvent): Boolean {
    return false
  }

  abstract fun glSetup(): Boolean

  fun getResources(): Resources = AppContext2.getAppResource()

  override fun isSelectable(): Boolean {
    return true
  }

  override fun onMotionEvent(event: PooledTouchEvent) {
  }

  open fun onWorldTransformationChanged(showState: EditorShowState) {
    showState.obtainCanvasMatrix().let { transformation ->
      imageToScreenUITransformation.set(transformation)
      transformation.recycle()
    }
  }

  /**
   * Three calls before postIdle runs produce one render at once and one replayed render, never
   * three.
   */
  open fun render() {
    if (renderIdle) {
      renderIdle = false
      if (willDrawUi) {
        postInvalidateUi()
      }
      showState.notifyPreviewDirty()
      ThreadUtils.postToMainThread(postIdle)
    } else {
      hasBusyRedrawRequest = true
    }
  }

  object Uninitialized

  inner class SetupInit<T : Any>(private var initializer: () -> T) {
    /**
     * Uninitialized marks a value not yet set. Reading before initialize fails the cast, so values
     * must only be read after setup has run.
     */
    private var value: Any? = Uninitialized

    init {
      // Registration uses the outer layer's list, so every delegate declared in a subclass takes
      // part in setup.
      setupBlocks += this
    }

    fun getValue(): T = value as T

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      return getValue()
    }

    fun initialize() {
      // Each initialize reruns the initializer and replaces the value, so objects are recreated
      // after a context loss.
      value = initializer()
    }

    override fun toString(): String {
      return getValue().toString()
    }
  }
}
