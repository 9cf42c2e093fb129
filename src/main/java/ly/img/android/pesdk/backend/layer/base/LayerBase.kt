/*
 * Shared lifecycle state for all layers. Activation toggles isEnabled, and attach and detach
 * register the layer with the StateHandler only on an actual state change. The class also supplies
 * the screen density and a UI overlay invalidation routed through EditorShowState.
 */
package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas
import androidx.annotation.Keep
import app.state.events.StateHandlerOwner
import license.AppContext as AppContext2
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.Renderable

abstract class LayerBase @Keep constructor(stateHandler: StateHandler) : Renderable, LayerBehavior, StateHandlerOwner {
  protected var isAttached = false
  @JvmField
  protected var isEnabled = false
  override var willDrawUi = false
  override var stateHandler: StateHandler = stateHandler
  /**
   * Looked up from stateHandler on first use, so a handler assigned before that first read is the
   * one used.
   */
  protected val showState: EditorShowState by lazy {
    this.stateHandler.getStateModel(EditorShowState::class.java)
  }
  @JvmField
  protected var uiDensity: Float = AppContext2.getAppResource().displayMetrics.density

  open override fun onActivated() {
    isEnabled = true
  }

  /**
   * Returns true only on the transition to attached. The hook runs before attachLayer, and detach
   * reverses this order.
   */
  override fun onAttached(): Boolean {
    if (!isAttached) {
      isAttached = true
      onAttachedToUI(stateHandler)
      stateHandler.attachLayer(this)
      return true
    }
    return false
  }

  @Keep
  protected open fun onAttachedToUI(stateHandler: StateHandler) {
  }

  open override fun onDeactivated() {
    isEnabled = false
  }

  override fun onDetached(): Boolean {
    if (isAttached) {
      isAttached = false
      stateHandler.detachLayer(this)
      onDetachedFromUI(stateHandler)
      return true
    }
    return false
  }

  @Keep
  protected open fun onDetachedFromUI(stateHandler: StateHandler) {
  }

  open override fun onDrawUI(canvas: Canvas) {
  }

  open override fun onSizeChanged(width: Int, height: Int) {
  }

  fun postInvalidateUi() {
    showState.notifyUiOverlayInvalid()
  }
}
