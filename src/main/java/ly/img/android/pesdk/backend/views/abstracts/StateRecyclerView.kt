/*
 * Base RecyclerView that binds itself to the editor's StateHandler while it is attached to a
 * window. On attach it calls the onStateHandlerAttached hook, then registers with the handler. On
 * detach it unregisters first, then calls onStateHandlerDetached, so subclasses can set up and
 * tear down around registration. Both hooks are empty by default.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import app.state.events.StateHandlerHolder

open class StateRecyclerView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context!!, attrs, defStyleAttr), StateHandlerHolder {

  /**
   * Outside edit mode StateHandler.findInViewContext(context) resolves the handler for this context; edit mode
   * builds a separate one for previews.
   */
  final override val stateHandler = if (isInEditMode) StateHandler(context!!) else StateHandler.findInViewContext(context!!)
  protected var uiDensity = resources.displayMetrics.density


  protected open fun onStateHandlerAttached(stateHandler: StateHandler?) {
  }

  protected open fun onStateHandlerDetached(stateHandler: StateHandler?) {
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    onStateHandlerAttached(stateHandler)
    this.stateHandler.register(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    this.stateHandler.unregister(this)
    onStateHandlerDetached(stateHandler)
  }
}
