/*
 * A FrameLayout that owns a StateHandler, either found in its context at construction or made
 * fresh in edit mode. Every attach binds and registers the view, and every detach unregisters it.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.state.events.StateHandlerOwner
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A view group of the editor's UI bound to the state handler of its editor: once attached,
 * [bindStateHandler] runs and the view is registered for the events of its calls table.
 */
open class StateView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), StateHandlerOwner {

  override var stateHandler: StateHandler =
    if (isInEditMode) StateHandler(context) else StateHandler.findInViewContext(context)

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Binding comes before registering, and it runs again on each attach.
    bindStateHandler(stateHandler)
    stateHandler.register(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // The handler stays set, so a later attach reuses it.
    stateHandler.unregister(this)
  }
}
